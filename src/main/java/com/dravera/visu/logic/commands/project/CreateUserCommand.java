/*
 * Creates a user account from "name", "password" and "accessLevel" once the name has been checked
 * against the project's existing users. A taken name is reported and answered with fail(401). The
 * security exceptions that createUser declares are reported and answered with fail(400). On
 * success the account is returned without children.
 */
package com.dravera.visu.logic.commands.project;

import com.dravera.visu.common.exceptions.ExceptionReporter;
import com.dravera.visu.common.exceptions.NameExistsException;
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

public final class CreateUserCommand extends ProjectCommand {

	// -- constructors --------------------------------------------------------

	public CreateUserCommand(VisuAction action, UUID messageId, ProjectController controller, Map<String, Object> params) {
		super(action, messageId, controller, params);
	}

	@Override
	public void prepare() {
		// Nothing to prepare
	}

	@Override
	public boolean isValid() {
		return super.isValid() && getStringParam("name") != null && getIntegerParam("accessLevel") != null &&
				getStringParam("password") != null;
	}

	@Override
	public void execute() {
			Project p = getProjectModel();
			try {
				if (p.isUserNameFree(getStringParam("name"))) {
					UserAccount userAccount = p.createUser(getStringParam("name"), getStringParam("password"), getIntegerParam("accessLevel"));
					putData(userAccount, new ChildrenExclusionStrategy());
					this.succeed();
				} else {
					// Thrown only to reach the handler below, which reports it and maps it to 401,
					// keeping name clashes apart from the 400 used for the security failures.
					throw new NameExistsException();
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
