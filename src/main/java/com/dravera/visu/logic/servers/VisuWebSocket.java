package com.dravera.visu.logic.servers;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.dravera.visu.Application;
import com.dravera.visu.common.exceptions.ChainedException;
import com.dravera.visu.common.exceptions.ExceptionReporter;
import com.dravera.visu.common.exceptions.FieldNotFoundException;
import com.dravera.visu.common.exceptions.MalformedRequestException;
import com.dravera.visu.common.logger.AppLogger;
import com.dravera.visu.common.utils.JsonAccessor;
import com.dravera.visu.common.utils.LocaleManager;
import com.dravera.visu.common.utils.VisuUtils;
import com.dravera.visu.logic.commands.Command;
import com.dravera.visu.logic.comms.CommandParser;
import com.dravera.visu.logic.controllers.ProjectController;

import java.io.IOException;
import java.util.UUID;
import java.util.logging.Level;

import org.eclipse.jetty.websocket.WebSocket;

/**
 * <b>VisuWebSocket</b> implements a <tt>WebSocket</tt> server which listens
 * and response on requests directed to a VISU application. The server uses
 * the <b>Jetty</b> WebSocket implementation.
 * <br>
 * Sub-protocol: <tt>"visu"</tt>
 */
public final class VisuWebSocket implements WebSocket.OnTextMessage
{
	/** Maximum incoming message size delivered by the Web Socket */
	private static final int MAX_MESSAGE_SIZE = 5 * 1024 * 1024;

	/** Unlimited time the channel may remain idle */
	private static final int MAX_IDLE_TIME = -1;

	/** Close status code for normal closure of a connection */
	private static final int NORMAL_CLOSE = 1000;
	
	/** Close status code for going away (i.e. server is going down) closure of 
	 *  a connection */
	private static final int GOING_AWAY = 1001;

	/** <tt>ProjectController</tt> object used by this server object in order to
	 *  execute received commands */
	private final ProjectController controller;

	/** <tt>UUID</tt> associated with the current server object instance */
	private final UUID sessionId;

	/** Connection object between this server and a client */
	private Connection connection;

	/**
	 * Protected constructor.
	 * @param aController the controller used by this server for executing the
	 *                    commands.
	 */
	protected VisuWebSocket( final ProjectController aController )
	{
		this.controller = aController;
		this.sessionId = VisuUtils.newUuid();
	}

	/**
	 * Helper method for producing JSON response which can be sent to a client 
	 * after command execution.
	 * @param aRequest Source JSON request which produced the Command. Used for
	 *                 extracting the header of the response.
	 * @param aCommand Command instance which holds the response.
	 * @return a new JSON object which wrap acknowledgment response.
	 */
	protected JsonObject buildResponse( final JsonObject aRequest,
		final Command aCommand )
	{
		JsonObject response = new JsonObject();
		JsonObject header = new JsonObject();

		try
		{
			header = JsonAccessor.getObject( aRequest, "header" );
		}
		catch( final FieldNotFoundException | ChainedException aException )
		{
			ExceptionReporter.reportException( aException );
			this.controller.shutdown();
		}
		header.addProperty( "status", new Integer( aCommand.getPriority() ) );

		JsonObject payload = aCommand.getPayload();

		response.add( "header", header );
		response.add( "data", payload.get( "data" ) );
		return response;
	}

	/**
	 * Helper method for producing JSON error response.
	 * @return a new JSON object which wrap error response.
	 */	
	protected static JsonObject errorResponse()
	{
		JsonObject response = new JsonObject();
		JsonObject header = new JsonObject();
		header.addProperty( "status", new Integer( 400 ) );
		response.add( "header", header );
		response.add( "data", new JsonObject() );
		return response;
	}

	/**
	 * Overridden method from <tt>WebSocket.OnTextMessage</tt> Jetty interface.
	 * Executed when a client establishes a successful connection with this
	 * server.
	 * @param aConnection the connection the client to the server.
	 */
	public void onOpen( final Connection aConnection )
	{
		AppLogger.log( Level.INFO, "Connection established." + sessionTag() );
		this.connection = aConnection;
		this.connection.setMaxIdleTime( MAX_IDLE_TIME );
		this.connection.setMaxTextMessageSize( MAX_MESSAGE_SIZE );
		this.controller.registerClient( this.sessionId, this );
	}

	/**
	 * Overridden method from <tt>WebSocket.OnTextMessage</tt> Jetty interface.
	 * Executed when an incoming message is delivered by the underlying socket
	 * and acknowledgment response is created.
	 * @param aMessage the incoming <tt><u>Json</u></tt> format message
	 */
	public void onMessage( final String aMessage )
	{
		JsonObject incomingJson;
		JsonObject outgoingJson;
		Command command;
		final Level level = Level.INFO;

		if( AppLogger.isLoggable( level ) )
		{
			AppLogger.log( level, "Incoming transmission." + sessionTag()
				+ System.lineSeparator() + aMessage );
		}
		incomingJson = new JsonObject();
		outgoingJson = new JsonObject();
		try
		{
			AppLogger.log( level, "Decoding..." );
			incomingJson =
				JsonAccessor.asObject( new JsonParser().parse( aMessage ) );
			AppLogger.log( level, "Command acknowledged. Initiating..." );
			command =
				CommandParser.dispatch( this.sessionId, this.controller,
					incomingJson );
			if( !this.controller.executeCommand( command ) )
			{
				throw new MalformedRequestException( aMessage );
			}
			outgoingJson = buildResponse( incomingJson, command );
			AppLogger.log( level, "Command finished." );
		}
		catch( JsonParseException | MalformedRequestException
			| ChainedException aException )
		{
			ExceptionReporter.reportException( aException );
			outgoingJson = errorResponse();
		}
		catch( final Throwable aException )
		{
			Application.showError( LocaleManager.translate( "visu.backend.WebsocketServerErrorMessage" ), aException );
			this.controller.shutdown();
			throw aException;
		}
		send( outgoingJson.toString() );
	}

	/**
	 * Overridden method from <tt>WebSocket.OnTextMessage</tt> Jetty interface.
	 * Executed when a client closes or loses its connection with the server.
	 * @param aStatus closing status code. Defined in <tt>WebSocket</tt> 
	 * interface.
	 * @param aMessage text describing the reason for the closing of the stream.
	 */
	public void onClose( final int aStatus, final String aMessage )
	{
		if( ( aStatus != VisuWebSocket.NORMAL_CLOSE )
			&& ( aStatus != VisuWebSocket.GOING_AWAY ) )
		{
			AppLogger.log( Level.SEVERE,
				"Connection lost... Analysing... Analysis complete."
					+ sessionTag() );
			AppLogger.log( Level.SEVERE, "Status: " + aStatus );
			AppLogger.log( Level.SEVERE, "Message: " + aMessage );
		}
		else
		{
			AppLogger.log( Level.INFO, "Connection terminated." + sessionTag() );
		}
		this.controller.unregisterClient( sessionId );
	}

	/**
	 * Helper method for build formatted session id.
	 * @return the formatted session id.
	 */
	private String sessionTag()
	{
		return " (" + this.sessionId.toString() + ")";
	}

	/**
	 * Sends a message to the connected client. A failure to send is reported
	 * and otherwise ignored.
	 * @param aMessage the message to send.
	 */
	public void send( String aMessage )
	{
		final Level level = Level.INFO;

		AppLogger.log( level,
			"Transmitting..." + sessionTag()
				+ System.lineSeparator() + aMessage
				+ System.lineSeparator() );
		try
		{
			this.connection.sendMessage( aMessage );
		}
		catch( IOException aException )
		{
			ExceptionReporter.reportException( aException );
		}
	}
}
