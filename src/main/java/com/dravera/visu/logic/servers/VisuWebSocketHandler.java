package com.dravera.visu.logic.servers;

import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.jetty.websocket.WebSocket;
import org.eclipse.jetty.websocket.WebSocketHandler;

import com.dravera.visu.common.logger.AppLogger;
import com.dravera.visu.logic.controllers.ProjectController;

/**
 * Web Socket Handler class for <b><u>Visu Application</u></b> web server.
 */
class VisuWebSocketHandler extends WebSocketHandler
{

	/** Reference to the server which owns this handler */
	final VisuServer server;
	
	/** Controller assigned to this handler */
	final ProjectController controller;
	
	/**
	 * Package-private constructor.
	 * @param aServer a reference to the server owner of the current handler.
	 * @param aController the controller assigned to this handler.
	 */
	VisuWebSocketHandler( final VisuServer aServer, final ProjectController aController )
	{
		super();
		this.server = aServer;
		this.controller = aController;
	}

	/**
	 * Overridden method connect the corresponding protocol with specific 
	 * WebSocket implementation.
	 * <br> This method must return accepted protocols only. In other cases the
	 * connector operation must be terminated.
	 * @param aRequest HTTP request which initiated the new web socket.
 	 * @param aProtocol the protocol which is requested by the connecting
	 * 	client.
	 * @return the corresponding protocol implementation for the current
	 *	web socket, or <tt>null</tt> for an unknown protocol.
	 */
	public WebSocket doWebSocketConnect( final HttpServletRequest aRequest, final String aProtocol )
	{
		if( "visu".equalsIgnoreCase( aProtocol ) )
		{
			return new VisuWebSocket( this.controller );
		}
		AppLogger.log( Level.INFO, "Unknown protocol detected..." );
		return null;
	}
}
