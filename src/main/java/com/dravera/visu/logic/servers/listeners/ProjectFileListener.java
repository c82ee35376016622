/*
 * Forwards file events to a project session, but only for the file that watch registered. watch
 * stores the session and a FileWatch on the export archive path derived from the project
 * directory, and each add, remove or change event is compared with that stored watch. reset clears
 * both references.
 */
package com.dravera.visu.logic.servers.listeners;

import com.dravera.visu.common.logger.AppLogger;
import com.dravera.visu.common.utils.VisuUtils;
import com.dravera.visu.logic.controllers.ProjectSession;
import com.dravera.visu.logic.monitor.FileMonitorListener;
import com.dravera.visu.logic.monitor.FileWatch;
import com.dravera.visu.logic.monitor.MonitoredFile;

import java.util.logging.Level;

public final class ProjectFileListener implements FileMonitorListener {

	private FileWatch fileMonitor;

	private ProjectSession controller;

	@Override
	public void onAdded(final MonitoredFile file) {
		handleFileChange(file);

	}

	@Override
	public void onRemoved(final MonitoredFile file) {
		handleFileChange(file);

	}

	@Override
	public void onChanged(final MonitoredFile file) {
		handleFileChange(file);

	}

	private void handleFileChange(final MonitoredFile file) {
		// Events for any other file are ignored, and the comparison uses MonitoredFile.equals
		// against the stored FileWatch.
		if (file.equals(fileMonitor)) {
			AppLogger.log(Level.INFO, "Control Project file changed: " + file.getFile().getAbsolutePath());
			controller.updateProjectStatus();
		}
	}

	public FileWatch getFileMonitor() {
		return fileMonitor;
	}

	/**
	 * Must run before a matching event arrives, because handleFileChange calls the session stored
	 * here.
	 */
	public void watch(final String projectDirectory, final ProjectSession controller) {
		this.controller = controller;
		this.fileMonitor = new FileWatch(VisuUtils.getExportZipPath(projectDirectory));
	}

	public void reset() {
		controller = null;
		fileMonitor = null;
	}
}
