/*
 * Updates a project user account with a new name, password or access level taken from a JSON data
 * object and returns the account without its children. readParameters stores the keys that are
 * present, and execute applies them to the user found by userUUID. A name already taken by another
 * user ends with fail(401). A missing user, unreadable data, or a NoSuchAlgorithmException or
 * InvalidKeySpecException raised while applying the changes ends with fail(400). The command
 * reports itself as neither cancelable nor synchronous.
 */
package com.dravera.visu.logic.commands.project;

import com.google.gson.JsonObject;
import com.dravera.visu.common.exceptions.ChainedException;
import com.dravera.visu.common.exceptions.ExceptionReporter;
import com.dravera.visu.common.exceptions.FieldNotFoundException;
import com.dravera.visu.common.exceptions.NameExistsException;
import com.dravera.visu.common.utils.JsonAccessor;
import com.dravera.visu.logic.commands.ProjectCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;
import com.dravera.visu.logic.gson.ChildrenExclusionStrategy;
import com.dravera.visu.model.model.Project;
import com.dravera.visu.model.model.UserAccount;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Map;
import java.util.UUID;

public final class UpdateUserCommand extends ProjectCommand {
	private String name;
	private String password;
	private int accessLevel;

	public UpdateUserCommand(VisuAction action, UUID messageId, ProjectController controller, Map<String, Object> params) {
		super(action, messageId, controller, params);
	}

	@Override
	public boolean isCancelable() {
		return false;
	}

	@Override
	public boolean isSynchronous() {
		return false;
	}

	@Override
	public void prepare() {
		// Nothing to prepare
	}

	@Override
	public boolean isValid() {
		return super.isValid() && getUuidParam("projectUUID") != null && getJsonObjectParam("data") != null;
	}

	private boolean readParameters(JsonObject data) {
		try {
			// On a read error the exception is reported and false is returned, which execute turns
			// into fail(400).
			if (data.has("name")) this.name = JsonAccessor.getString(data, "name");
			if (data.has("password")) this.password = JsonAccessor.getString(data, "password");
			if (data.has("accessLevel")) this.accessLevel = JsonAccessor.getInt(data, "accessLevel");
		} catch (FieldNotFoundException | ChainedException e) {
			ExceptionReporter.reportException(e);
			return false;
		}
		return true;
	}

	@Override
	public void execute() {
		try {

			Project p = this.getProjectModel();
			UserAccount us = this.getProjectModel().getUserByUuid(getUuidParam("userUUID"));
			if(us != null) {
				JsonObject data = getJsonObjectParam("data");

				if (readParameters(data)) {
					if (name != null) {
						String oldName = us.getName();
						// An unchanged name is left alone. A name that differs only in case is set
						// without checking isUserNameFree, and any other name must be free.
						if (!oldName.equals(this.name)) {
							if (oldName.equalsIgnoreCase(this.name)) {
								us.setName(this.name);
							} else if (p.isUserNameFree(this.name)) {
								us.setName(this.name);
							} else {
								throw new NameExistsException();
							}
						}
					}

					// name and password use null to mean "not given"; accessLevel is an int with
					// no such marker, so it is checked with data.has instead.
					if (password != null) {
						us.setPassword(this.password);
					}

					if (data.has("accessLevel")) {
						us.setAccessLevel(this.accessLevel);
					}

					putData(us, new ChildrenExclusionStrategy());
					this.succeed();

				} else {
					this.fail(400);
				}
			} else {
				this.fail(400);
			}
		} catch (NameExistsException e) {
			ExceptionReporter.reportException(e);
			this.fail(401);
		} catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
			ExceptionReporter.reportException(e);
			this.fail(400);
		}
	}

	@Override
	public void rollback() {
	}
}
