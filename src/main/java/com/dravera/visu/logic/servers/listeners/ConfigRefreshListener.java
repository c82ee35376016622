/*
 * Reacts to every add, remove or change event in a monitored configuration directory the same way,
 * by asking the project controller to flush its changes. The watch reference is created by watch
 * and dropped by stop, and the three event callbacks never read it.
 */
package com.dravera.visu.logic.servers.listeners;

import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.monitor.DirectoryWatch;
import com.dravera.visu.logic.monitor.FileMonitorListener;
import com.dravera.visu.logic.monitor.MonitoredFile;

public final class ConfigRefreshListener implements FileMonitorListener {

	private DirectoryWatch watcher;

	private final ProjectController controller;

	public ConfigRefreshListener(final ProjectController controller) {
		this.controller = controller;
	}

	private void refresh() {
		// The controller's busy state is passed on unchanged as the argument to flushChanges.
		final boolean isDirectoryEmpty = controller.isBusy();
		controller.flushChanges(isDirectoryEmpty);
	}

	@Override
	public void onAdded(final MonitoredFile file) {
		refresh();

	}

	@Override
	public void onRemoved(final MonitoredFile file) {
		refresh();

	}

	@Override
	public void onChanged(final MonitoredFile file) {
		refresh();

	}

	public DirectoryWatch getWatcher() {
		return watcher;
	}

	public void watch(final String configDirectory) {
		watcher = new DirectoryWatch(configDirectory);
	}

	public void stop() {
		watcher = null;
	}
}
