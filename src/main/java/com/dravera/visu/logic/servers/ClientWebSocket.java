package com.dravera.visu.logic.servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dravera.visu.common.exceptions.ChainedException;
import com.dravera.visu.common.exceptions.ExceptionReporter;
import com.dravera.visu.common.exceptions.FieldNotFoundException;
import com.dravera.visu.common.logger.AppLogger;
import com.dravera.visu.common.resources.LogMessages;
import com.dravera.visu.common.utils.JsonAccessor;
import com.dravera.visu.common.utils.VisuUtils;
import com.dravera.visu.logic.commands.PushCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.Operation;

import java.io.IOException;
import java.util.UUID;
import java.util.logging.Level;

import org.eclipse.jetty.websocket.WebSocket;

/**
 * <b>ClientWebSocket</b> implements a <tt>WebSocket</tt> client which listens
 * and update the projects of the connected web browser clients. The client uses
 * the <b>Jetty</b> WebSocket implementation.
 */
public final class ClientWebSocket implements WebSocket.OnTextMessage
{
	/** Close status code for normal closure of a connection */
	private static final int NORMAL_CLOSE = 1000;

	/** Client session id */
	private final UUID sessionId;

	/** Operation assigned to the current client */
	private final Operation action;

	/** Resource which the current client is registered for */
	private final String resourceName;

	/** Project controller for registering the current client */
	private final ProjectController controller;

	/** Connection object between this client and the web browse client */
	private Connection connection;

	/**
	 * Public constructor.
	 * @param aSessionId session id assigned to the current client.
	 * @param anAction operation assigned to the current client.
	 * @param aResourceName resource which the current client is registered for.
	 * @param aController A reference to the <tt>ProjectController</tt> used by
	 *                    this client.
	 */
	public ClientWebSocket( final UUID aSessionId, final Operation anAction,
		final String aResourceName, final ProjectController aController )
	{
		this.sessionId = aSessionId;
		this.action = anAction;
		this.resourceName = aResourceName;
		this.controller = aController;
	}

	/**
	 * Overridden method from <tt>WebSocket.OnTextMessage</tt> Jetty interface.
	 * Executed when the client connects with the web browser client.
	 * @param aConnection the connection the client to the server.
	 */
	public void onOpen( final Connection aConnection )
	{
		AppLogger.log( Level.INFO, "Client connection established." );
		this.connection = aConnection;
	}

	/**
	 * Subscription service for web brwser clients to determine if a project
	 * subscription will be created.
	 * @return <tt>true</tt> if the header resource names a project, otherwise
	 *         <tt>false</tt>.
	 */
	private static boolean isProjectResource( JsonObject aMessage )
	{
		try
		{
	  	JsonObject header = JsonAccessor.getObject( aMessage, "header" );
			if( header.has( "resource" )
				&& JsonAccessor.getString( header, "resource" )
					.startsWith( "projects/" ) )
			{
				return true;
			}
		}
		catch( final FieldNotFoundException | ChainedException aException )
		{
			ExceptionReporter.reportException( aException );
		}
		return false;
	}
	
	/**
	 * Subscription service for web brwser clients to determine that a joining of
	 * clients with the same resource has completed.
	 * @return the <tt>lastMessage</tt> flag of the data, or <tt>false</tt> if
	 *         it is missing.
	 */
	private static boolean isLastMessage( final JsonObject aMessage )
	{
		try
		{
	  	JsonObject data = JsonAccessor.getObject( aMessage, "data" );
			if( data.has( "lastMessage" ) )
			{
				return JsonAccessor.getBoolean( data, "lastMessage" );
			}
		}
		catch( final FieldNotFoundException | ChainedException aException )
		{
			ExceptionReporter.reportException( aException );
		}
		return false;
	}

	/**
	 * Overridden method from <tt>WebSocket.OnTextMessage</tt> Jetty interface.
	 * Executed when an incoming message is delivered by the underlying socket.
	 * @param aMessage the incoming <tt><u>Json</u></tt> 
	 *                 format message.
	 */
	public void onMessage( final String aMessage )
	{
		final Level level = Level.INFO;

		AppLogger.log( level, LogMessages.clientIncomingTransmissionMessage
			+ aMessage );
		try
		{
			JsonArray arrayOfIncomingJsonObjects =
				JsonAccessor.asArray( new JsonParser().parse( aMessage ) );
			for( final JsonElement jsonElement
				: arrayOfIncomingJsonObjects )
			{
				handleObject( JsonAccessor.asObject( jsonElement ) );
			}
		}
		catch( final ChainedException aException )
		{
			ExceptionReporter.reportException( aException );
		}
	}

	private void handleObject( JsonObject aMessage ) throws ChainedException
	{
		if( !isProjectResource( aMessage ) )
		{
			return;
		}
		if( isLastMessage( aMessage ) )
		{
			this.connection.close();
			this.controller.removeListener( this.sessionId, this.action );
		}
		else
		{
			this.controller.broadcast( aMessage.toString() );
		}
	}

	/**
	 * Method to terminate remote client connection.
	 */
	public void close()
	{
		try
		{
			if( ( this.connection != null ) && ( this.connection.isOpen() ) )
			{
				if( this.action.equals( Operation.UPDATE ) )  
				{
					this.connection.sendMessage(
						PushCommand.createPushMessage( Operation.DELETE,
						this.resourceName ) );
				}
				this.connection.close();
			}
		}
		catch( IOException aException )
		{
			ExceptionReporter.reportException( aException );
		}
	}

	/**
	 * Overridden method from <tt>WebSocket.OnTextMessage</tt> Jetty interface.
	 * Executed when the client loses its connection with remote web browser
	 * client.
	 * @param aStatus closing status code. Defined in <tt>WebSocket</tt>
	 *                interface.
	 * @param aMessage text describing the reason for the closing of the stream.
	 */
	public void onClose( final int aStatus, final String aMessage )
	{
		if( aStatus == ClientWebSocket.NORMAL_CLOSE )
		{
			if( aMessage != null )
			{
				this.controller.broadcast( VisuUtils.buildResponseJson(
					this.resourceName, 452, null ) );
				AppLogger.log( Level.SEVERE,
					"Client connection lost... Analysing... Analysis complete." );
				AppLogger.log( Level.SEVERE, "Message: " + aMessage );
			}
			else
			{
				AppLogger.log( Level.INFO, "Client connection terminated." );
			}
		}
		else
		{
			AppLogger.log( Level.SEVERE,
				"Client connection lost... Analysing... Analysis complete." );
			AppLogger.log( Level.SEVERE, "Status: " + aStatus );
			AppLogger.log( Level.SEVERE, "Message: " + aMessage );
		}
	}
}
