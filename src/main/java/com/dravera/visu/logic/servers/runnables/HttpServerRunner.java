/*
 * Builds and runs the Jetty HTTP server on the calling thread. run mounts four servlet contexts
 * under one handler collection and registers the lifecycle logger. It then starts the server,
 * wakes one thread waiting on the shared lock, and blocks in join until the server stops. Any
 * failure shows an error and shuts the controller down.
 */
package com.dravera.visu.logic.servers.runnables;

import com.dravera.visu.Application;
import com.dravera.visu.common.constants.ApplicationPaths;
import com.dravera.visu.common.constants.ConfigFileConstants;
import com.dravera.visu.common.utils.LocaleManager;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.servers.servlets.FileDownloadServlet;
import com.dravera.visu.logic.servers.servlets.StatusServlet;
import com.dravera.visu.logic.servers.servlets.TranslationFilesServlet;

import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

public final class HttpServerRunner implements Runnable {

	private static final String ROOT_PATH = "/";

	private static final String IMAGES_PATH = "/images";

	private static final String LOCALES_PATH = "/locales";

	private static final String WEBSOCKET_PATH = "/websocket";

	private static final String ALL_PATHS = "/*";

	private final Server server;

	/**
	 * Shared with the thread that waits for startup, and notified once the server has started.
	 */
	private final Object lock;

	private final ProjectController controller;

	public HttpServerRunner(final ProjectController controller, final Server server, final Object lock) {
		this.controller = controller;
		this.server = server;
		this.lock = lock;
	}

	@Override
	public void run() {
		try {
			// ------build context handlers------ //
			final ServletContextHandler rootContextHandler = new ServletContextHandler();
			// Jetty routes each request to the context with the longest matching path, so the root
			// context only sees requests outside /images, /locales and /websocket.
			rootContextHandler.setContextPath(ROOT_PATH);
			// The root context serves static files from the GUI location through Jetty's
			// DefaultServlet.
			rootContextHandler.setResourceBase(ConfigFileConstants.getGuiLocation());
			rootContextHandler.setAttribute("org.eclipse.jetty.servlet.Default.", Boolean.TRUE);
			rootContextHandler.addServlet(
					new ServletHolder(new DefaultServlet()), ALL_PATHS);

			final ServletContextHandler imagesContextHandler = new ServletContextHandler();
			imagesContextHandler.setContextPath(IMAGES_PATH);
			imagesContextHandler.setResourceBase(ApplicationPaths.getResourcesFolder());
			// Requests under /images go to FileDownloadServlet, with the resources folder as the
			// base.
			imagesContextHandler.addServlet(new ServletHolder(new FileDownloadServlet()), ALL_PATHS);

			final ServletContextHandler localesContextHandler = new ServletContextHandler();
			localesContextHandler.setContextPath(LOCALES_PATH);
			localesContextHandler.setResourceBase(ApplicationPaths.getResourcesFolder());
			// Translation requests under /locales are served by a servlet that has access to the
			// project controller.
			localesContextHandler
					.addServlet(new ServletHolder(new TranslationFilesServlet(controller)), ALL_PATHS);

			final ServletContextHandler websocketContextHandler = new ServletContextHandler();
			websocketContextHandler.setContextPath(WEBSOCKET_PATH);
			websocketContextHandler.setResourceBase(ApplicationPaths.getResourcesFolder());
			// StatusServlet handles every path under /websocket.
			websocketContextHandler.addServlet(new ServletHolder(new StatusServlet()), ALL_PATHS);

			final ContextHandlerCollection handlerCollection = new ContextHandlerCollection();
			handlerCollection.setHandlers(new Handler[] { rootContextHandler, imagesContextHandler,
					localesContextHandler, websocketContextHandler });

			server.setHandler(handlerCollection);

			// ------add lifecycle listeners------ //
			server.addLifeCycleListener(new HttpServerLifeCycleListener(this));

			// ------start ------ //
			server.start();
			// notify must be called while holding the lock's monitor, or it throws
			// IllegalMonitorStateException. It wakes a single waiter, and only after start has
			// returned.
			synchronized (lock) {
				lock.notify();
			}
			// Blocks until the server is stopped, so this runnable lives as long as the server.
			server.join();
		} catch (final RuntimeException e) {
			// Unchecked exceptions are shown, shut the controller down and are then rethrown to
			// the thread. Java requires this catch to come before the broader Exception catch.
			abort(LocaleManager.translate("visu.backend.fatalErrorMessage"), e);
			throw e;
		} catch (final Exception e) {
			// Checked exceptions, such as a failed start or an interrupted join, use the
			// HTTP-specific message and end the JVM with status 1 after shutdown.
			Application.showError(LocaleManager.translate("visu.backend.HTTPServerErrorMessage"), e);
			controller.shutdown();
			System.exit(1);
		} catch (final Throwable e) {
			// Errors and any other Throwable take the same path as unchecked exceptions.
			abort(LocaleManager.translate("visu.backend.fatalErrorMessage"), e);
			throw e;
		}
	}

	/**
	 * Shared by the unchecked and Throwable paths: shows the message with its cause, then shuts
	 * down the controller.
	 */
	private void abort(final String message, final Throwable e) {
		Application.showError(message, e);
		controller.shutdown();
	}
}
