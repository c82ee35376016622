/*
 * Checks that CommandParser.dispatch maps a method, a resource path and data to a Command whose
 * action and class match a table of expected routes. It also checks that unserved routes, unknown
 * methods, missing fields, bad ids and a missing header throw MalformedRequestException. The
 * message helper builds the client's request JSON, and the private dispatch wrapper passes it to
 * the parser with a fresh session id and no controller.
 */
package com.dravera.visu;

import org.junit.jupiter.api.Test;

import com.dravera.visu.common.exceptions.MalformedRequestException;
import com.dravera.visu.logic.commands.Command;
import com.dravera.visu.logic.comms.CommandParser;
import com.dravera.visu.logic.enums.VisuAction;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.UUID;

import static com.dravera.visu.logic.servers.Backend.json;
import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * Routing: CommandParser.dispatch turns a request into the command of the action that serves its
 * method and resource, as VisuWebSocket calls it. Nothing is executed, so no project is needed.
 */
class RoutingTest {
    /**
     * P is the project id in every project path; ID stands for every nested screen, tile,
     * property, variable or language id, because routing only parses these ids as UUIDs.
     */
    private static final UUID P = UUID.randomUUID();
    private static final UUID ID = UUID.randomUUID();

    /**
     * One expected routing: the request's method, resource and data (null for none), the
     * VisuAction the command must report, and the command's simple class name.
     */
    private record Route(String method, String resource, String data, VisuAction action, String command) {
    }

    /** A request as the client sends it; data null leaves "data" out. */
    private static JsonObject message(String method, String resource, String data) {
        // The header always carries the same version and request_id; only the method and resource
        // differ between requests.
        JsonObject header = json("{\"version\":\"1.0\",\"request_id\":\"1\"}");
        header.addProperty("method", method);
        header.addProperty("resource", resource);
        JsonObject message = new JsonObject();
        message.add("header", header);
        if (data != null) {
            message.add("data", json(data));
        }
        return message;
    }

    /**
     * Any MalformedRequestException from the parser propagates, so the refusal test can assert on
     * it directly.
     */
    private static Command dispatch(String method, String resource, String data) throws MalformedRequestException {
        // The parser only builds the command; it hands the controller on without using it.
        return CommandParser.dispatch(UUID.randomUUID(), null, message(method, resource, data));
    }

    @Test
    void eachMethodRoutesToTheActionThatServesIt() {
        // Project-scoped resources start with projects/ and the project UUID, for example
        // projects/<P>/variables/<ID>.
        String p = "projects/" + P;
        // A property nested three levels deep under a tile; it is appended to a screen path for
        // the read route and to a template path for the delete route.
        String tile = "/tiles/" + ID + "/properties/" + ID + "/properties/" + ID;
        List<Route> routes = List.of(
                new Route("create", "projects", "{\"name\":\"n\",\"linkedProject\":\"\",\"projectLocation\":\"/tmp/n\",\"description\":\"\","
                        + "\"pagePrefix\":\"Page\",\"screenResolution\":\"1280x800\",\"columns\":8,\"rows\":6,\"deviceType\":\"PMI v507\","
                        + "\"templatePrefix\":\"Template\",\"selectedStyle\":\"default\"}", VisuAction.CREATE_PROJECT, "NewProjectWithSettings"),
                new Route("create", p + "/screens/" + ID + "/tiles", "{\"namePrefix\":\"Tile\",\"row\":0,\"column\":0,\"tileDefinition\":\"Label\"}",
                        VisuAction.CREATE_TILE, "CreateTileCommand"),
                new Route("read", "buildinfo", "{}", VisuAction.READ_BUILD_INFO, "GetBuildInfo"),
                // A nested property is read, and deleted, by the action of the outermost one.
                new Route("read", p + "/screens/" + ID + tile, "{}", VisuAction.READ_PROPERTY, "SendPropertyCommand"),
                new Route("update", p + "/variables/" + ID, "{\"name\":\"v\"}", VisuAction.UPDATE_VISU_VARIABLE, "UpdateVariableCommand"),
                new Route("update", "toollocale", "{\"toolLocale\":\"de-DE\"}", VisuAction.UPDATE_TOOL_LOCALE, "SetToolLocale"),
                new Route("delete", p + "/templates/" + ID + tile, null, VisuAction.DELETE_PROPERTY, "DeletePropertyCommand"),
                new Route("save", p, null, VisuAction.SAVE_PROJECT, "RefreshProject"),
                new Route("close", p, null, VisuAction.CLOSE_PROJECT, "CloseProject"),
                new Route("saveas", p, "{\"path\":\"/tmp\",\"name\":\"n\"}", VisuAction.SAVEAS_PROJECT, "NewProjectAtPath"),
                new Route("refresh", p, null, VisuAction.REFRESH_VARIABLES, "SyncLinkedProject"),
                new Route("log", "log", "{\"level\":\"info\",\"message\":\"m\"}", VisuAction.LOG_MESSAGE, "LogMessage"),
                new Route("validate", "controlproject", "{\"path\":\"/tmp\"}", VisuAction.VALIDATE_CONTROL_PROJECT, "CheckProjectExists"),
                new Route("validate", "saveasdirectory", "{\"projectDirectory\":\"/tmp\",\"projectName\":\"n\"}",
                        VisuAction.VALIDATE_SAVEAS_DIRECTORY, "CheckSaveAsDirectoryValid"),
                new Route("copy", p, "{\"uuids\":[\"" + ID + "\"]}", VisuAction.COPY, "CopyCommand"),
                new Route("cut", p, "{\"uuids\":[\"" + ID + "\"]}", VisuAction.CUT, "DeleteModelsCommand"),
                new Route("paste", p + "/variables", "{\"copyOfPrefix\":\"Copy of\"}", VisuAction.PASTE, "PasteElementsCommand"),
                new Route("add", "projects", "{\"path\":\"/tmp/n/n.visu\"}", VisuAction.ADD_PROJECT, "OpenProject"),
                new Route("getfilteredvariables", p, "{\"filter\":\"Main\"}", VisuAction.GET_FILTERED_VARIABLES, "RequestDataCommand"),
                new Route("show", "readme", null, VisuAction.SHOW_README, "OpenReadme"),
                new Route("showhelpdialog", "help", "{\"helpSection\":3}", VisuAction.SHOW_HELP_DIALOG, "ShowHelp"),
                new Route("export", p + "/languages/" + ID, "{\"path\":\"/tmp/l.txt\"}", VisuAction.EXPORT_LANGUAGE, "ExportTranslationsCommand"),
                new Route("import", "serverlicensing", "{\"path\":\"/tmp/l.lic\"}", VisuAction.SERVER_LICENSING_IMPORT, "ReadFile"));

        // assertAll runs every route even after a failure and reports all mismatches together;
        // each message names the method and resource that failed.
        assertAll(routes.stream().map(route -> () -> {
            Command command = dispatch(route.method(), route.resource(), route.data());
            // The action compared here comes from getCommandType, so a route that builds the right
            // class for the wrong action still fails.
            assertEquals(route.action(), command.getCommandType(), route.method() + " " + route.resource());
            // The simple class name is compared as a string, so a renamed command class must also
            // be renamed in the table.
            assertEquals(route.command(), command.getClass().getSimpleName(), route.method() + " " + route.resource());
        }));
    }

    @Test
    void aRequestNoActionServesIsRefused() {
        String p = "projects/" + P;
        // Each entry is method, resource and data, unpacked in that order by the assertion below.
        List<String[]> refused = List.of(
                // Routes that parse but that no action serves.
                new String[] {"update", "buildinfo", "{}"},
                new String[] {"export", p, "{}"},
                // An unknown resource, a method the dispatcher has no case for, an unknown method.
                new String[] {"read", "nothing", "{}"},
                new String[] {"licensing", p, "{}"},
                new String[] {"launch", p, "{}"},
                // A field the route reads is missing, or an id is not a UUID.
                new String[] {"saveas", p, "{\"path\":\"/tmp\"}"},
                new String[] {"copy", p, "{\"uuids\":[\"" + ID + "\",\"not-a-uuid\"]}"});

        // Each refused request must throw MalformedRequestException rather than return a command;
        // the message names the method and resource that got through.
        assertAll(refused.stream().map(r -> () -> assertThrows(MalformedRequestException.class, () -> dispatch(r[0], r[1], r[2]),
                r[0] + " " + r[1])));
        // A request without a header.
        assertThrows(MalformedRequestException.class, () -> CommandParser.dispatch(P, null, json("{\"data\":{}}")));
    }
}
