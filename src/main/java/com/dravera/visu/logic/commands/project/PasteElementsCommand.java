/*
 * Pastes elements from the clipboard into a node of the open project. execute reads a JSON array
 * and a type string from the connection manager and accepts only the screen, template, visu
 * variable and tile types. It resolves the target from the pasteUUID parameter and builds every
 * element, each with a new id. It checks translatable value properties against the project's
 * languages, then renames each element on a name clash and attaches it. The ids of the attached
 * elements are returned through putData. If a name still cannot be brought within 128 characters,
 * the result is partial rather than a failure.
 */
package com.dravera.visu.logic.commands.project;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.dravera.visu.common.exceptions.ChainedException;
import com.dravera.visu.common.exceptions.ClipboardRetrieveException;
import com.dravera.visu.common.exceptions.ExceptionReporter;
import com.dravera.visu.common.exceptions.FieldNotFoundException;
import com.dravera.visu.common.exceptions.UniqueNameException;
import com.dravera.visu.common.utils.JsonAccessor;
import com.dravera.visu.common.utils.VisuUtils;
import com.dravera.visu.logic.commands.ProjectCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.dataset.DatasetHelper;
import com.dravera.visu.logic.enums.VisuAction;
import com.dravera.visu.model.enums.VisuObjectType;
import com.dravera.visu.model.model.AbstractScreen;
import com.dravera.visu.model.model.ElementFactory;
import com.dravera.visu.model.model.ModelItem;
import com.dravera.visu.model.model.Project;
import com.dravera.visu.model.model.ProjectSettings;
import com.dravera.visu.model.model.SchemaListProperty;
import com.dravera.visu.model.model.Tile;
import com.dravera.visu.model.model.ValueProperty;
import com.dravera.visu.model.model.VariableContainer;
import com.dravera.visu.model.model.VisuNode;

import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public final class PasteElementsCommand extends ProjectCommand
{

	public PasteElementsCommand(VisuAction action, UUID projectUid, ProjectController projectController, Map<String, Object> params)
	{
		super(action, projectUid, projectController, params);
	}

	@Override
	public void prepare()
	{

	}

	@Override
	public boolean isValid()
	{
		// Both parameters are required because getPasteTarget and pasteItems read them without
		// null checks.
		return super.isValid() && getUuidParam("pasteUUID") != null && getStringParam("copyOfPrefix") != null;
	}

	@Override
	public void execute()
	{
		ClipboardRetrieveException cause = null;
		try
		{
			// A null array means there is nothing to paste, and the else branch below reports
			// failure 350.
			JsonArray data = getController().getConnectionManager().getClipboardArray();
			if (data != null)
			{
				// The clipboard text holds the VisuObjectType name of the copied elements, which
				// decides both the accepted cases and the paste target.
				String type = getController().getConnectionManager().getText();
				if (!VisuObjectType.SCREEN.toString().equals(type) && !VisuObjectType.TEMPLATE.toString().equals(type)
						&& !VisuObjectType.VISU_VARIABLE.toString().equals(type)
						&& !VisuObjectType.TILE.toString().equals(type))
				{
					fail(350);
				}
				else
				{
					VisuNode pasteTo = getPasteTarget(type);
					// Every element is parsed before any is attached, so a bad clipboard entry
					// aborts the paste with the target unchanged.
					List<VisuNode> items = parseChildren(pasteTo, data);
					List<ValueProperty> editableItems = collectEditableElements(items);
					Set<String> languages = getProjectModel().getLanguageNames();
					// Each translatable property, however deeply nested in the pasted trees, gets
					// its names checked against the project's current language set.
					editableItems.forEach((value) -> {value.checkNames(languages);});
					pasteItems(pasteTo, items);
					succeed();
				}
			}
			else
			{
				fail(350);
			}
		}
		catch (ClipboardRetrieveException | IOException | UnsupportedFlavorException e)
		{
			ExceptionReporter.reportException(e);
			fail(350);
		}
		catch (UniqueNameException e)
		{
			// This exception is thrown only after the other elements were attached and their ids
			// sent, so it is reported as partial instead of failed.
			ExceptionReporter.reportException(e);
			partial(352);
		}
	}

	/**
	 * Walks each subtree depth first: a translatable ValueProperty is collected and its own
	 * children are still searched.
	 */
	private List<ValueProperty> collectEditableElements(Collection<VisuNode> children)
	{
		List<ValueProperty> editable = new ArrayList<>();
		for (VisuNode child : children)
		{
			if (child instanceof ValueProperty && ((ValueProperty) child).isTranslatable())
			{
				editable.add((ValueProperty) child);
			}
			editable.addAll(collectEditableElements(child.getChildren()));
		}
		return editable;
	}

	@Override
	public void rollback()
	{

	}

	/**
	 * Resolves the node to paste into; when the project's id is given, the project itself, or its
	 * variables container for visu variables.
	 */
	private VisuNode getPasteTarget(String type)
	{
		UUID pasteTo = getUuidParam("pasteUUID");
		Project model = getProjectModel();
		if (model.getId().equals(pasteTo))
		{
			return VisuObjectType.VISU_VARIABLE.toString().equals(type) ? model.getVariablesContainer() : model;
		}
		// Any id other than the project's is looked up through the variable tracker as a VisuNode.
		return model.getVariableTracker().getObjectOfType(pasteTo, VisuNode.class);
	}

	private List<VisuNode> parseChildren(VisuNode pasteTarget, JsonArray data) throws ClipboardRetrieveException
	{
		final List<VisuNode> cPuppies = new LinkedList<>();
		for (int i = 0; i < data.size(); i++)
		{
			VisuNode item;
			try
			{
				item = createItem(data.get(i));
				// A single element that the target's hasChild rejects fails the whole parse.
				if (pasteTarget.hasChild(item))
				{
					cPuppies.add(item);
				}
				else
				{
					throw new ClipboardRetrieveException();
				}
			}
			catch (FieldNotFoundException | ChainedException | IOException e)
			{
				// Parse errors are all rewrapped so that execute handles them as one clipboard
				// failure.
				throw new ClipboardRetrieveException();
			}
		}
		return cPuppies;
	}

	private void pasteItems(VisuNode screen, List<VisuNode> children) throws ClipboardRetrieveException, UniqueNameException
	{
		boolean duplicateName = false;
		List<UUID> ids = new LinkedList<>();
		for (VisuNode toPaste : children)
		{
			applyNamePrefix(screen, toPaste, getStringParam("copyOfPrefix"));
			// The fixed seed gives every element the same sequence of truncation lengths.
			Random random = new Random(128);
			int retries = 60;
			// 128 - nextInt(64) cuts the name to 65..128 characters (a 200-char name with draw 10
			// becomes 118). It is then re-made unique with an empty prefix, which may lengthen it
			// again, so this is tried at most 60 times.
			while (toPaste.getName().length() > 128 && retries > 0)
			{
				toPaste.setName(toPaste.getName().substring(0, 128 - random.nextInt(64)));
				applyNamePrefix(screen, toPaste, "");
				retries--;
			}
			if (retries == 0)
			{
				// An element whose name stays too long is skipped, not attached, and the flag
				// makes the method throw after the ids are sent.
				duplicateName = true;
			}
			else
			{
				// applyNamePrefix lets a tile through only under a SCREEN or TEMPLATE parent,
				// which makes the AbstractScreen cast hold.
				if (toPaste instanceof Tile)
				{
					((AbstractScreen) screen).addTile((Tile) toPaste);
				}
				// Datasets of pasted tiles are loaded into the project before the element is
				// linked into the tree.
				registerDatasets(toPaste);
				screen.addChild(toPaste);
				toPaste.setParent(screen);
				ids.add(toPaste.getId());
			}
		}
		// The ids of the elements that were pasted are sent even when some were skipped.
		putData(ids);
		if (duplicateName)
		{
			throw new UniqueNameException();
		}
	}

	/**
	 * Recurses through the whole pasted subtree, so tiles nested below the pasted element also get
	 * their datasets loaded.
	 */
	private void registerDatasets(VisuNode toPaste)
	{
		if (toPaste instanceof Tile && DatasetHelper.hasDatasetSettings((Tile) toPaste))
		{
			DatasetHelper.loadDataset(getProjectModel(), (Tile) toPaste);
		}
		for (VisuNode child : toPaste.getChildren())
		{
			registerDatasets(child);
		}
	}

	/**
	 * Renames on a clash by parent and child type; any pairing not listed, such as a screen under
	 * a screen, throws.
	 */
	private static void applyNamePrefix(VisuNode parent, VisuNode toPaste, String prefix) throws ClipboardRetrieveException
	{
		switch (parent.getType())
		{
			case SCREEN:
			case TEMPLATE:
				AbstractScreen ps = (AbstractScreen) parent;
				switch (toPaste.getType())
				{
					case TILE:
						if (!ps.isTileNameAvailable(toPaste.getName().toLowerCase()))
						{
							// A name that already contains the prefix is not prefixed again. With
							// the empty prefix from the retry loop, contains("") is true, so the
							// name is only made unique.
							if (toPaste.getName().contains(prefix))
							{
								toPaste.setName(ps.makeUniqueTileName(toPaste.getName()));
							}
							else
							{
								toPaste.setName(ps.makeUniqueTileName(prefix + toPaste.getName()));
							}
						}
						break;
					default:
						throw new ClipboardRetrieveException();
				}
				break;
			case LIST_PROPERTY:
				SchemaListProperty parentList = (SchemaListProperty) parent;
				switch (toPaste.getType())
				{
					case LIST_PROPERTY:
						// The first check uses the lower-cased name, and the second checks the
						// prefixed name as is.
						if (!parentList.isNameAvailable(toPaste.getName().toLowerCase()))
						{
							toPaste.setName(prefix + toPaste.getName());
							if (!parentList.isNameAvailable(toPaste.getName()))
							{
								toPaste.setName(parentList.makeUniqueName(toPaste.getName()));
							}
						}
						break;
					default:
						throw new ClipboardRetrieveException();
				}
				break;
			case PROJECT:
				Project pr = (Project) parent;
				switch (toPaste.getType())
				{
					case SCREEN:
						if (!pr.isScreenNameFree(toPaste.getName()))
						{
							// A clashing screen is renamed to the next free index over the
							// project's screens, counting from 1; the prefix is not used.
							toPaste.setName(Integer.valueOf(ModelItem.nextFreeIndex(Integer.parseInt("1"), pr.getScreens())).toString());
						}
						break;
					case TEMPLATE:
						if (!pr.isTemplateNameFree(toPaste.getName()))
						{
							toPaste.setName(pr.makeTemplateNameUnique(prefix + toPaste.getName()));
						}
						break;
					default:
						throw new ClipboardRetrieveException();
				}
				break;
			case VISU_VARIABLE_CONTAINER:
				VariableContainer vc = (VariableContainer) parent;
				switch (toPaste.getType())
				{
					case VISU_VARIABLE:
						if (!vc.isNameFree(toPaste.getName()))
						{
							toPaste.setName(vc.getUniqueName(prefix + toPaste.getName()));
						}
						break;
					default:
						throw new ClipboardRetrieveException();
				}
				break;
			default:
				throw new ClipboardRetrieveException();
		}
	}

	private VisuNode createItem(JsonElement element) throws ChainedException, FieldNotFoundException, IOException {
		// The "type" field selects which element class the factory builds; a missing field raises
		// FieldNotFoundException.
		VisuNode item = ElementFactory.create(
				JsonAccessor.getEnum(JsonAccessor.asObject(element), "type", VisuObjectType.class));
		if (item instanceof ProjectSettings)
		{
			((ProjectSettings) item)
					.setActive(true);
		}
		// The element loads its content using the controller's settings; the new id is set
		// afterwards so it replaces whatever id the JSON held.
		item.loadFromJson(element.getAsJsonObject(), getController().getSettings());
		// give the pasted item a fresh id
		item.setId(VisuUtils.newUuid());
		return item;
	}
}
