/*
 * Runs the backend: an HTTP server and a websocket server on their own threads, an optional
 * external browser process, file monitors for pages and tags, and a validator thread. start waits
 * on a shared lock until both servers report started or a timer thread times out, then launches
 * the browser and the monitors and clears the stopped flag. stop undoes this at most once per
 * start, handing server and client-factory shutdown to a separate thread. Page and tag watches
 * pair a listener with its monitor, and the validator runs as a cancellable task.
 */
package com.dravera.visu.logic.controllers;

import com.dravera.visu.common.constants.ConfigFileConstants;
import com.dravera.visu.common.constants.PortConfig;
import com.dravera.visu.common.logger.AppLogger;
import com.dravera.visu.logic.monitor.DirectoryWatch;
import com.dravera.visu.logic.monitor.FileMonitor;
import com.dravera.visu.logic.monitor.FileWatch;
import com.dravera.visu.logic.servers.VisuServer;
import com.dravera.visu.logic.servers.listeners.ConfigRefreshListener;
import com.dravera.visu.logic.servers.listeners.ProjectFileListener;
import com.dravera.visu.logic.servers.runnables.BrowserWatcher;
import com.dravera.visu.logic.servers.runnables.HttpServerRunner;
import com.dravera.visu.logic.servers.runnables.ModelChangeTask;
import com.dravera.visu.logic.servers.runnables.ShutdownTask;
import com.dravera.visu.logic.servers.runnables.TaskThread;
import com.dravera.visu.logic.servers.runnables.ThreadInterrupter;
import com.dravera.visu.logic.servers.runnables.TimeoutWaiter;
import com.dravera.visu.logic.servers.runnables.WebsocketServerRunner;
import com.dravera.visu.model.model.Project;

import java.io.IOException;
import java.util.logging.Level;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.websocket.WebSocketClient;
import org.eclipse.jetty.websocket.WebSocketClientFactory;

/**
 * BackendController.
 */
public final class BackendController {

	private final Server httpServer;

	private final Server websocketServer;

	private final WebSocketClientFactory clientFactory;

	private Thread browserThread;

	private TaskThread validatorThread;

	private final ProjectFileListener pageListener;

	private final FileMonitor pageMonitor;

	/**
	 * Starts true and only a completed start sets it false, so stop does nothing before a
	 * successful start and runs its shutdown at most once per start.
	 */
	private boolean stopped;

	private final ConfigRefreshListener tagListener;

	private final FileMonitor tagMonitor;

	// ###########################################################

	private final ProjectController controller;

	protected BackendController(ProjectController controller) {
		this.controller = controller;
		this.httpServer = new Server(PortConfig.getHttpPort());
		this.websocketServer = new VisuServer(this.controller, PortConfig.getWebsocketPort());
		this.clientFactory = new WebSocketClientFactory();
		this.pageListener = new ProjectFileListener();
		this.pageMonitor = new FileMonitor(pageListener);
		this.tagListener = new ConfigRefreshListener(this.controller);
		this.tagMonitor = new FileMonitor(tagListener);
		stopped = true;
	}

	protected void start(boolean browser) throws IOException, InterruptedException {
		// Shared by both runner threads and the timer, so the wait below wakes on whichever of
		// them touches the lock.
		Object lock = new Object();

		HttpServerRunner httpRunner = new HttpServerRunner(controller, httpServer, lock);
		Thread httpThread = new Thread(httpRunner);
		httpThread.setName("HTTP Server");
		httpThread.start();

		WebsocketServerRunner websocketRunner = new WebsocketServerRunner(controller, websocketServer, lock);
		Thread websocketThread = new Thread(websocketRunner);
		websocketThread.setName("Websocket Server");
		websocketThread.start();

		TimeoutWaiter timeoutWaiter = new TimeoutWaiter(lock);
		Thread timerThread = new Thread(timeoutWaiter);
		timerThread.setDaemon(true);
		timerThread.setName("Timer");
		timerThread.start();

		// Server(s) started?
		synchronized (lock) {
			// Re-checks every condition after each wakeup, so a wakeup before both servers are up
			// or before a timeout just waits again.
			while ((!httpServer.isStarted() || !websocketServer.isStarted()) && !timeoutWaiter.isTimedOut()) {
				lock.wait();
			}

			if (timeoutWaiter.isTimedOut()) {
				// A timeout surfaces as InterruptedException; stopped stays true and the browser
				// and monitors are never started.
				throw new InterruptedException();
			}
		}

		if (browser) {
			// The browser path is quoted as one argument, and the URL points at the same local
			// HTTP port the server was built with.
			String cmd[] = new String[] { "\"" + ConfigFileConstants.getBrowserLocation() + "\"",
					"--url=\"http://localhost:" + PortConfig.getHttpPort() + "\"",
					"--disable-slimming-paint", "--log-severity=disable", "--no-sandbox" };
			Process process = Runtime.getRuntime().exec(cmd);
			AppLogger.log(Level.INFO, "Visu Browser deployed.");
			AppLogger.log(Level.INFO, "All systems nominal.");

			BrowserWatcher browserWatcher = new BrowserWatcher(process, controller);
			browserThread = new Thread(browserWatcher);
			browserThread.setName("Browser");
			browserThread.start();
			// Registered only when a browser is launched, since the hook interrupts browserThread,
			// which stays null otherwise.
			addShutdownHook();
		}

		// start the file watcher services
		pageMonitor.start();
		tagMonitor.start();
		AppLogger.log(Level.INFO, "Watcher online.");

		// Successfully started
		System.out.println("Backend started");

		this.stopped = false;
	}

	@SuppressWarnings("javadoc")
	private void addShutdownHook() {
		Runtime.getRuntime().addShutdownHook(new Thread(new ThreadInterrupter(browserThread)));
	}

	/**
	 * The shared factory is started lazily on the first call; every client it creates uses the
	 * "builderserver" protocol.
	 */
	protected WebSocketClient createWebSocketClient() throws Exception {
		if (!clientFactory.isRunning()) {
			clientFactory.start();
		}
		WebSocketClient client = clientFactory.newWebSocketClient();
		client.setProtocol("builderserver");
		return client;
	}

	/**
	 * Synchronized together with the flag so concurrent calls produce a single shutdown thread;
	 * servers stop asynchronously, so this returns before they are down.
	 */
	protected synchronized void stop() {
		if (!stopped) {
			AppLogger.log(Level.INFO, "Terminating Watcher...");
			pageMonitor.stop();
			tagMonitor.stop();
			AppLogger.log(Level.INFO, "Watcher offline.");

			if (browserThread != null) {
				browserThread.interrupt();
			}

			ShutdownTask shutdownTask = new ShutdownTask(websocketServer, httpServer, clientFactory);
			Thread shutdownThread = new Thread(shutdownTask);
			shutdownThread.setName("Shutdown");
			shutdownThread.start();
			stopped = true;
		}
	}

	protected void addPageMonitor(String pageName, ProjectSession projectSession) {
		// Empty page names are ignored; the listener is pointed at the page first, and its
		// resulting watch is then registered with the monitor.
		if (!pageName.isEmpty()) {
			pageListener.watch(pageName, projectSession);
			pageMonitor.addWatch(pageListener.getFileMonitor());
		}
	}

	protected void removePageMonitor() {
		FileWatch fileWatcher = pageListener.getFileMonitor();
		if (fileWatcher != null) {
			pageMonitor.removeWatch(fileWatcher);
		}
		// The listener is reset even when no watch was registered.
		pageListener.reset();
	}

	protected void addTag(String filepath) {
		tagListener.watch(filepath);
		tagMonitor.addWatch(tagListener.getWatcher());
	}

	protected void removeTag() {
		DirectoryWatch directoryWatcher = tagListener.getWatcher();
		if (directoryWatcher != null) {
			tagMonitor.removeWatch(directoryWatcher);
		}
		tagListener.stop();
	}

	/**
	 * Each call replaces validatorThread, so only the most recently started validator can be
	 * stopped by stopValidator.
	 */
	protected void startValidator(Project project, boolean showExceptions) {
		ModelChangeTask validate = new ModelChangeTask(controller, project, showExceptions);
		validatorThread = new TaskThread(validate);
		validatorThread.setName("Validator");
		validatorThread.setDaemon(true);
		validatorThread.start();
	}

	/**
	 * Interrupts while holding the controller's sync root, then cancels and joins the task;
	 * returns whether the task recorded a change, or false if no validator exists or the join is
	 * interrupted.
	 */
	protected boolean stopValidator() {
		if (validatorThread != null) {
			synchronized (controller.getSyncRoot()) {
				validatorThread.interrupt();
			}

			ModelChangeTask task = (ModelChangeTask) validatorThread.getTask();
			task.cancel();
			try {
				validatorThread.join();
				return task.isChanged();
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

}
