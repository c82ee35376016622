package com.dravera.visu.logic.servers;

import com.dravera.visu.logic.controllers.ProjectController;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.server.nio.SelectChannelConnector;
import org.eclipse.jetty.websocket.WebSocketHandler;

/**
 * <b>VisuServer</b> is a management class for handling protocol requests
 * on the given listen port.
 * <br>
 * Supported protocols: <tt>"visu"</tt>
 */
public final class VisuServer extends Server
{
	/** Manager for resource handler */
	private ResourceHandler resourceHandler;

	/**
	 * Single construction params.
	 * @param aController a controller which is associated with a current
	 *                    VISU project.
	 * @param aListenPort the port the server listens on.
	 */
	public VisuServer( final ProjectController aController,
		final int aListenPort )
	{
		SelectChannelConnector selectChannelConnector =
			new SelectChannelConnector();
		selectChannelConnector.setPort( aListenPort );
		super.addConnector( selectChannelConnector );

		WebSocketHandler webSocketHandler =
			new VisuWebSocketHandler( this, aController );
		super.setHandler( webSocketHandler );
		webSocketHandler.setHandler( this.resourceHandler );
	}
}
