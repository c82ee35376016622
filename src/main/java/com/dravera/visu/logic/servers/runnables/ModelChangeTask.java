/*
 * Scans a project's parts for items whose isValid returns true. Unless cancelled, it broadcasts
 * the project's problems path when any scan, or the flag passed in, reports a change. Each check
 * method walks one collection and ORs the isValid results. run calls them in a fixed order and
 * skips the rest once cancel has been called. The final decision is made under the controller's
 * sync root.
 */
package com.dravera.visu.logic.servers.runnables;

import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.model.model.IndexedModelItem;
import com.dravera.visu.model.model.ImageElement;
import com.dravera.visu.model.model.LanguageElement;
import com.dravera.visu.model.model.Page;
import com.dravera.visu.model.model.Problem;
import com.dravera.visu.model.model.Project;
import com.dravera.visu.model.model.SystemVariable;
import com.dravera.visu.model.model.TemplateMargins;
import com.dravera.visu.model.model.Tile;
import com.dravera.visu.model.model.Variable;

import java.util.Collection;

public final class ModelChangeTask implements Runnable {

	private final ProjectController controller;

	private final Project project;

	/**
	 * volatile so that a cancel called from another thread is seen by the loops in run.
	 */
	private volatile boolean cancelled;

	/**
	 * Starts with the value passed to the constructor and only grows by OR until a broadcast
	 * resets it.
	 */
	private boolean changed;

	public ModelChangeTask(final ProjectController controller, final Project project, final boolean changed) {
		this.controller = controller;
		this.project = project;
		setChanged(changed);
		cancelled = false;
	}

	public void cancel() {
		cancelled = true;
	}

	public boolean isChanged() {
		return changed;
	}

	private void setChanged(final boolean changed) {
		this.changed = changed;
	}

	/**
	 * The project's own isValid result counts as a change when true.
	 */
	private boolean isProjectDirty() {
		return project.isValid();
	}

	private boolean checkPages() {
		boolean dirty = false;
		for (final TemplateMargins page : project.getTemplates()) {
			if (cancelled) {
				break;
			}
			// The non-short-circuit |= calls isValid on every item, even after one has returned
			// true.
			dirty |= page.isValid();
		}
		return dirty;
	}

	private boolean checkDialogs() {
		boolean dirty = false;
		for (final Page dialog : project.getScreens()) {
			if (cancelled) {
				break;
			}
			dirty |= dialog.isValid();
		}
		return dirty;
	}

	private boolean checkImages() {
		boolean dirty = false;
		for (final LanguageElement language : project.getLanguages()) {
			if (cancelled) {
				break;
			}
			dirty |= language.isValid();
		}
		return dirty;
	}

	/**
	 * Stops early on cancel and returns whatever was ORed so far. checkPageWidgets calls it for
	 * the tiles of every template, then of every screen.
	 */
	private boolean checkWidgets(final Collection<Tile> tiles) {
		boolean dirty = false;
		for (final Tile tile : tiles) {
			if (cancelled) {
				break;
			}
			dirty |= tile.isValid();
		}
		return dirty;
	}

	private boolean checkPageWidgets() {
		boolean dirty = false;
		for (final TemplateMargins p : project.getTemplates()) {
			// The outer loops have no cancel check, but after cancel each inner call returns at
			// its first tile.
			dirty |= checkWidgets(p.getTiles());
		}
		for (final Page d : project.getScreens()) {
			dirty |= checkWidgets(d.getTiles());
		}
		return dirty;
	}

	private boolean checkProperties(final Collection<Tile> tiles) {
		boolean changed = false;
		for (final Tile tile : tiles) {
			for (final IndexedModelItem item : tile.getElements()) {
				if (cancelled) {
					// break leaves only the inner element loop. After cancel the remaining tiles
					// are still visited, but each one stops at its first element.
					break;
				}
				changed |= item.isValid();
			}
		}
		return changed;
	}

	private boolean checkPageProperties() {
		boolean changed = false;
		for (final TemplateMargins p : project.getTemplates()) {
			changed |= checkProperties(p.getTiles());
		}
		for (final Page d : project.getScreens()) {
			changed |= checkProperties(d.getTiles());
		}
		return changed;
	}

	private boolean checkScripts() {
		boolean changed = false;
		for (final Variable f : project.getVisuVariables()) {
			if (cancelled) {
				break;
			}
			changed |= f.isValid();
		}
		return changed;
	}

	private boolean checkVariables() {
		boolean changed = false;
		for (final SystemVariable f : project.getSystemVariables().values()) {
			if (cancelled) {
				break;
			}
			changed |= f.isValid();
		}
		return changed;
	}

	private boolean checkResources() {
		boolean changed = false;
		for (final ImageElement i : project.getImages()) {
			if (cancelled) {
				break;
			}
			changed |= i.isValid();
		}
		return changed;
	}

	@Override
	public void run() {
		if (!cancelled) {
			// Example: constructed with changed false, if isProjectDirty returns true, changed
			// becomes true here and stays true through the remaining steps, whatever they return.
			setChanged(changed | isProjectDirty());
		}
		if (!cancelled) {
			setChanged(changed | checkPages());
		}
		if (!cancelled) {
			setChanged(changed | checkDialogs());
		}
		if (!cancelled) {
			setChanged(changed | checkImages());
		}
		if (!cancelled) {
			setChanged(changed | checkPageWidgets());
		}
		if (!cancelled) {
			setChanged(changed | checkPageProperties());
		}
		if (!cancelled) {
			setChanged(changed | checkScripts());
		}
		if (!cancelled) {
			setChanged(changed | checkVariables());
		}
		if (!cancelled) {
			setChanged(changed | checkResources());
		}
		// Checking cancelled and broadcasting under the sync root keeps the check and the
		// broadcast together with respect to other code that locks the same object.
		synchronized (controller.getSyncRoot()) {
			if (!cancelled && changed) {
				controller.broadcast(Problem.getProblemsPath(project.getId()));
				// Reset so that isChanged reads false after a broadcast. If the task was cancelled
				// or nothing changed, the flag keeps its value.
				setChanged(false);
			}
		}
	}
}
