/*
 * Starts the websocket server on the calling thread, notifies one waiter on the shared lock once
 * it is up, and blocks in join until it stops. Failures follow the same scheme as
 * HttpServerRunner. Unchecked exceptions and other throwables shut the controller down and are
 * rethrown, while checked ones end the JVM with status 1.
 */
package com.dravera.visu.logic.servers.runnables;

import com.dravera.visu.Application;
import com.dravera.visu.common.utils.LocaleManager;
import com.dravera.visu.logic.controllers.ProjectController;

import org.eclipse.jetty.server.Server;

public final class WebsocketServerRunner implements Runnable {

	private final Server server;

	private final Object lock;

	private final ProjectController controller;

	public WebsocketServerRunner(final ProjectController controller, final Server server, final Object lock) {
		this.controller = controller;
		this.server = server;
		this.lock = lock;
	}

	@Override
	public void run() {
		// Registered before start so the listener sees the started transition.
		server.addLifeCycleListener(new WebsocketLifeCycleListener(this));
		try {
			server.start();
			synchronized (lock) {
				lock.notify();
			}
			server.join();
		} catch (final RuntimeException e) {
			abort(LocaleManager.translate("visu.backend.fatalErrorMessage"), e);
			throw e;
		} catch (final Exception e) {
			Application.showError(LocaleManager.translate("visu.backend.WebsocketServerErrorMessage"), e);
			controller.shutdown();
			System.exit(1);
		} catch (final Throwable e) {
			abort(LocaleManager.translate("visu.backend.fatalErrorMessage"), e);
			throw e;
		}
	}

	private void abort(final String message, final Throwable e) {
		Application.showError(message, e);
		controller.shutdown();
	}
}
