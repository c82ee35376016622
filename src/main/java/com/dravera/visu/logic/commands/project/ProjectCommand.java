package com.dravera.visu.logic.commands.project;

import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;
import com.dravera.visu.model.model.IndexedModelItem;
import com.dravera.visu.model.model.ListProperty;
import com.dravera.visu.model.model.MasterProperty2;
import com.dravera.visu.model.model.VisuNode;

import java.util.Map;
import java.util.UUID;

/**
 * Baseklasse für alle Kommandos die sich auf Projekt-Ebene beziehen.
 */
public abstract class ProjectCommand extends ProjectEntityCommand {
	/**
	 * Initialisiert ein neues Objekt der ProjectCommand Klasse.
	 * 
	 * @param actionType Der Typ dieser Aktion.
	 * @param projectId Die Identifikationsnummer des Projektes für das dieser Befehl ausgeführt werden soll.
	 * @param ctrl Der Controller zum Ausführen des Befehls.
	 * @param parameters Die Parameter dieses Befehls.
	 */
	public ProjectCommand(VisuAction actionType, UUID projectId, ProjectController ctrl, Map<String, Object> parameters) {
		super(actionType, projectId, ctrl, parameters);
	}

	/**
	 * Konvertiert eine Node in ein isoliertes Root-Objekt.
	 * 
	 * @param node Die Node die in einen Root-Knoten konvertiert werden soll.
	 */
	public static IndexedModelItem toRootModel(IndexedModelItem node) {
		// The copy is taken from the outermost list or master-property ancestor, so a node nested
		// inside such containers is copied together with its whole container chain; without one,
		// only the node itself is copied.
		IndexedModelItem retVal = null;
		IndexedModelItem container = findLastContainer(node);
		if (container != null) retVal = container.copy();
		else retVal = node.copy();
		return retVal;
	}
	
	/**
	 * Findet das oberste zusammenhängende ListProperty- oder MasterProperty2-Elternobjekt
	 * der übergebenen Node.
	 */
	private static IndexedModelItem findLastContainer(IndexedModelItem node) {
		IndexedModelItem retVal = null;
		VisuNode currentNode = node.getParent();
		// The walk stops at the first ancestor that is neither kind, so only an unbroken chain
		// directly above the node counts; returns null when the direct parent already breaks it,
		// or when there is no parent.
		while (currentNode instanceof ListProperty || currentNode instanceof MasterProperty2) {
			retVal = (IndexedModelItem) currentNode;
			currentNode = currentNode.getParent();
		}
		return retVal;
	}
}
