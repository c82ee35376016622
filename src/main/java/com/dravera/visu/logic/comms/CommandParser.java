/*
 * Turns an incoming JSON request into a Command object. The request has a "header" object and
 * usually a "data" object. dispatch reads header.method as an Operation and passes the message to
 * one handler for that operation. Each handler splits header.resource on '/' and maps each segment
 * to a ResourceType. It builds a route string: the operation's toString, then each segment in
 * lower case, with an ID segment that follows a resource type replaced by '<param>' and the ID
 * stored in a parameter map. Handlers also copy the data fields their resource needs into the same
 * map. The route and operation are looked up in the ActionRouter singleton and, if an action is
 * registered, handed to CommandFactory.create. The class has no fields and every method is static,
 * so calls share no state.
 */
package com.dravera.visu.logic.comms;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dravera.visu.common.exceptions.ChainedException;
import com.dravera.visu.common.exceptions.FieldNotFoundException;
import com.dravera.visu.common.exceptions.MalformedRequestException;
import com.dravera.visu.common.utils.JsonAccessor;
import com.dravera.visu.logic.commands.Command;
import com.dravera.visu.logic.commands.CommandFactory;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.Operation;
import com.dravera.visu.logic.enums.ResourceType;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The Parser turns the data received over the protocol via the Service into a callable Command. The
 * Parser uses the Action Router to correctly route incoming Requests to the correct Actions. It
 * uses the Command Factory to create said Commands.
 */
public final class CommandParser {    
    /**
     * Sole public entry point. All handler calls sit inside this try, so a FieldNotFoundException
     * or ChainedException thrown deep inside any handler is converted here. The only checked
     * exception callers see is therefore MalformedRequestException.
     */
    public static Command dispatch(UUID projectUUID, ProjectController controller, JsonObject message) throws MalformedRequestException {
        try {
            // A message without a header object fails here, before any handler runs. Each handler
            // reads the header again for its resource field.
            JsonObject header = JsonAccessor.getObject(message, "header");

            // The method field must name an Operation constant. A conversion failure arrives as
            // one of the exceptions caught below.
            switch (JsonAccessor.getEnum(header, "method", Operation.class)) {
                case CREATE:
                    return createCommand(projectUUID, controller, message);

                case READ:
                    return readCommand(projectUUID, controller, message);

                case UPDATE:
                    return updateCommand(projectUUID, controller, message);

                case DELETE:
                    return deleteCommand(projectUUID, controller, message);

                case SAVE:
                    return saveCommand(projectUUID, controller, message);

                case CLOSE:
                    return closeCommand(projectUUID, controller, message);

                case SAVEAS:
                    return saveAsCommand(projectUUID, controller, message);

                case REFRESH:
                    return refreshCommand(projectUUID, controller, message);
                    
                case LOG:
                    return logCommand(projectUUID, controller, message);
                    
                case VALIDATE:
                    return validateCommand(projectUUID, controller, message);
                    
                case COPY:
                    return copyCommand(projectUUID, controller, message);
                    
                case CUT:
                    return cutCommand(projectUUID, controller, message);
                    
                case PASTE:
                    return pasteCommand(projectUUID, controller, message);
                    
                case ADD:
                    return addCommand(projectUUID, controller, message);
                    
                case GETFILTEREDVARIABLES:
                    return getFilteredVariables(projectUUID, controller, message);
                    
                // Both cases go to showCommand, which always routes under Operation.SHOW. A
                // SHOWHELPDIALOG request is therefore looked up with the SHOW operation, not its
                // own.
                case SHOWHELPDIALOG:
                case SHOW:
                    return showCommand(projectUUID, controller, message);

                case EXPORT:
                    return exportCommand(projectUUID, controller, message);

                case IMPORT:
                    return importCommand(projectUUID, controller, message);
                    
                // Reached for any Operation constant not listed above. It is reported the same way
                // as an unparseable request.
                default:
                    throw new MalformedRequestException(message.toString());
            }
        }
        catch (FieldNotFoundException | ChainedException ex) {
            // The original exception is kept as the cause, so the missing field or failed
            // conversion stays visible. The message text is the whole raw request.
            throw new MalformedRequestException(message.toString(), ex);
        }
    }
    
    /**
     * Consumes at most one segment after a resource type. If one exists, it is stored as the raw
     * string under the type's key, and the route gains a literal '<param>' instead of the value,
     * so one registered route serves every ID. Example: route 'X/projects' with 'a1' still in the
     * iterator returns 'X/projects/<param>' and maps the PROJECTS key to 'a1'.
     */
    private static String addParameter(ResourceType type, Iterator<String> it, String route, Map<String, Object> parameters) {
        if (it.hasNext()) {
            // The consumed segment is never checked against ResourceType, so an ID that happens to
            // spell a type name is still taken as an ID.
            Object param = it.next();
            parameters.put(type.getKey(), param);
            return route + "/" + "<param>";
        } else {
            // With nothing left to consume, no parameter is added and the route has no
            // placeholder. That makes it a different lookup key from the ID form.
            return route;
        }
    }

    /**
     * Accepts only 'projects' or 'projects/<id>'. The whole data object is passed on as
     * requestData instead of being read field by field.
     */
    private static Command getFilteredVariables(UUID projectUUID, ProjectController controller, JsonObject message) throws MalformedRequestException, FieldNotFoundException, ChainedException {
        Operation op = Operation.GETFILTEREDVARIABLES;
        Map<String, Object> parameters = new HashMap<>();
        String route = op.toString();

        JsonObject header = JsonAccessor.getObject(message, "header");
        String resource = JsonAccessor.getString(header, "resource");
        JsonObject data = JsonAccessor.getObject(message, "data");
        
        // String.split drops trailing empty strings, so 'projects/' behaves like 'projects'. A
        // leading slash or an empty resource yields an empty first segment, which valueOf rejects,
        // ending in MalformedRequestException.
        Iterator<String> it = Arrays.asList(resource.split("/")).iterator();
        while (it.hasNext()) {
            String path = it.next();
            // The candidate route becomes the real route only through addParameter's return value.
            // The one accepted case here always assigns it.
            String currentRoute = route + "/" + path.toLowerCase();
            
            try {
                // The segment is upper-cased for the enum lookup and lower-cased for the route, so
                // 'Projects' and 'projects' give the same route. A name that is not a ResourceType
                // throws IllegalArgumentException, caught below.
                ResourceType type = ResourceType.valueOf(path.toUpperCase());

                switch(type) {
                    case PROJECTS:
                        route = addParameter(type, it, currentRoute, parameters);
                        // The same data object is stored again for each projects segment on the
                        // path. Repeats overwrite the entry with an identical value.
                        parameters.put("requestData", data);
                        break;

                    default:
                        throw new MalformedRequestException(message.toString());
                }
            }
            catch (IllegalArgumentException ex) {
                throw new MalformedRequestException(message.toString(), ex);
            }
        }

        // Validate and return
        if (ActionRouter.getInstance().hasAction(route, op)) {
            // getAction is reached only after hasAction confirmed the same route and operation
            // pair. Both calls go to the router singleton.
            return CommandFactory.create(
                    ActionRouter.getInstance().getAction(route, op),
                    projectUUID,
                    controller,
                    parameters
            );
        }
        else {
            // A route that parsed cleanly but has no action for this operation is rejected with
            // the same exception type as a parse failure.
            throw new MalformedRequestException(message.toString());
        }
    }
    
    /**
     * Handles create requests. A resource type followed by an ID names a parent; a type with
     * nothing after it is the thing being created, and its fields are then read from data.
     * Example: 'projects/p1/screens' maps the PROJECTS key to p1, builds op.toString() +
     * '/projects/<param>/screens', and reads pagePrefix and template.
     */
    private static Command createCommand(UUID projectUUID, ProjectController controller, JsonObject message) throws MalformedRequestException, FieldNotFoundException, ChainedException {
        Operation op = Operation.CREATE;
        String route = op.toString();
        Map<String, Object> parameters = new HashMap<>();

        JsonObject header = JsonAccessor.getObject(message, "header");
        String resource = JsonAccessor.getString(header, "resource");
        JsonObject data = JsonAccessor.getObject(message, "data");
        
        Iterator<String> it = Arrays.asList(resource.split("/")).iterator();
        while (it.hasNext()) {
            String path = it.next();
            // Here the segment joins the route before the switch. Types that never call
            // addParameter, such as IMAGES, VARIABLES and DOWNLOADS, therefore still appear in the
            // route.
            route = route + "/" + path.toLowerCase();
            
            try {
                ResourceType type = ResourceType.valueOf(path.toUpperCase());

                switch(type) {
                    case PROJECTS:
                        // An ID follows, so this projects segment is a parent and no project
                        // fields are read.
                        if (it.hasNext()) {
                            route = addParameter(type, it, route, parameters);
                        } else {
                            // Every project field is read without the has() guard used for
                            // variables below. A request creating a project must therefore supply
                            // all eleven.
                            parameters.put("name", JsonAccessor.getString(data, "name"));
                            parameters.put("linkedProject", JsonAccessor.getString(data, "linkedProject"));
                            parameters.put("projectLocation", JsonAccessor.getString(data, "projectLocation"));
                            parameters.put("description", JsonAccessor.getString(data, "description"));
                            parameters.put("pagePrefix", JsonAccessor.getString(data, "pagePrefix"));
                            parameters.put("screenResolution", JsonAccessor.getString(data, "screenResolution"));
                            // columns and rows go in as Integer objects because the map holds
                            // Objects. Later readers must cast them accordingly.
                            parameters.put("columns", new Integer(JsonAccessor.getInt(data, "columns")));
                            parameters.put("rows", new Integer(JsonAccessor.getInt(data, "rows")));
                            parameters.put("deviceType", JsonAccessor.getString(data, "deviceType"));
                            parameters.put("templatePrefix", JsonAccessor.getString(data, "templatePrefix"));
                            parameters.put("selectedStyle", JsonAccessor.getString(data, "selectedStyle"));
                        }
                                                
                        break;

                    // A new template needs only a templatePrefix. With an ID after it, templates
                    // is a parent segment instead.
                    case TEMPLATES:
                        if (it.hasNext()) {
                            route = addParameter(type, it, route, parameters);
                        } else {
                            parameters.put("templatePrefix", JsonAccessor.getString(data, "templatePrefix"));
                        }

                        break;
                        
                    // A new screen needs a pagePrefix and the template to base it on.
                    case SCREENS:
                        if (it.hasNext()) {
                            route = addParameter(type, it, route, parameters);
                        } else {
                            parameters.put("pagePrefix", JsonAccessor.getString(data, "pagePrefix"));
                            parameters.put("template", JsonAccessor.getString(data, "template"));
                        }

                        break;
                        
                    // A new tile is placed by integer row and column and needs a namePrefix and a
                    // tileDefinition string.
                    case TILES:
                        if (it.hasNext()) {
                            route = addParameter(type, it, route, parameters);
                        } else {
                            parameters.put("namePrefix", JsonAccessor.getString(data, "namePrefix"));
                            parameters.put("row", new Integer(JsonAccessor.getInt(data, "row")));
                            parameters.put("column", new Integer(JsonAccessor.getInt(data, "column")));
                            parameters.put("tileDefinition", JsonAccessor.getString(data, "tileDefinition"));
                        }

                        break;
                        
                    // A new property needs only an integer index.
                    case PROPERTIES:
                        if (it.hasNext()) {
                            route = addParameter(type, it, route, parameters);
                        } else {
                            parameters.put("index", new Integer(JsonAccessor.getInt(data, "index")));
                        }

                        break;
                        
                    // Images never consume an ID segment. A segment after 'images' is parsed as a
                    // resource type.
                    case IMAGES:
                        // Read through Gson directly rather than JsonAccessor. An absent 'paths'
                        // member stores null in the map instead of raising FieldNotFoundException.
                        parameters.put("paths", data.getAsJsonArray("paths"));

                        break;

                    // Variables never consume an ID and pick one of three shapes from the data
                    // members present. fqn wins over dataType. With neither present, namePrefix is
                    // required.
                    case VARIABLES:
                        if (data.has("fqn")) {  //already existing variables
                        	parameters.put("fqn", JsonAccessor.getString(data, "fqn"));
                        	if (data.has("name")) {  //copied variables
                        		parameters.put("name", JsonAccessor.getString(data, "name"));	
                        	}                                                        
                        } else if (data.has("dataType")) {  //new variables
                            // A new variable needs both a dataType and a name. The name check
                            // happens only after dataType was found.
                            parameters.put("dataType", JsonAccessor.getString(data, "dataType"));
                            parameters.put("name", JsonAccessor.getString(data, "name"));
                        } else {
                        	// The fallback shape. If namePrefix is also missing, the read fails
                        	// and the request is malformed.
                        	parameters.put("namePrefix", JsonAccessor.getString(data, "namePrefix"));
                        }                        
                    	
                        break;
                        
                    // Users follow the same ID-or-create pattern. Creating one needs a name, an
                    // integer accessLevel and a password.
                    case USERS:
                        if (it.hasNext()) {
                            route = addParameter(type, it, route, parameters);
                        } else {
                            parameters.put("name", JsonAccessor.getString(data, "name"));
                            parameters.put("accessLevel", JsonAccessor.getInt(data, "accessLevel"));
                            parameters.put("password", JsonAccessor.getString(data, "password"));
                        }
                        
                        break;
                    
                    // Downloads add only their route segment and read nothing from data.
                    case DOWNLOADS:
                        break;         
                        
                    // Resource types the enum knows but create does not accept, such as LOG, end
                    // here.
                    default:
                        throw new MalformedRequestException(message.toString());
                }
            }
            catch (IllegalArgumentException ex) {
                // Only IllegalArgumentException is converted here. Other runtime exceptions raised
                // while reading data propagate unchanged.
                throw new MalformedRequestException(message.toString(), ex);
            }
        }

        // Validate and return
        if (ActionRouter.getInstance().hasAction(route, op)) {
            return CommandFactory.create(
                    ActionRouter.getInstance().getAction(route, op),
                    projectUUID,
                    controller,
                    parameters
            );
        }
        else {
            throw new MalformedRequestException(message.toString());
        }
    }
    
    /**
     * Handles reads over the widest set of resources. Most types take an optional ID; a few also
     * need data fields. The data object is fetched before the loop for every read, even when no
     * case uses it.
     */
    private static Command readCommand(UUID projectUUID, ProjectController controller, JsonObject message) throws MalformedRequestException, FieldNotFoundException, ChainedException {
        Operation op = Operation.READ;
        String route = op.toString();
        Map<String, Object> parameters = new HashMap<>();

        JsonObject header = JsonAccessor.getObject(message, "header");
        String resource = JsonAccessor.getString(header, "resource");
        JsonObject data = JsonAccessor.getObject(message, "data");
        
        Iterator<String> it = Arrays.asList(resource.split("/")).iterator();
        while (it.hasNext()) {
            String path = it.next();
            route = route + "/" + path.toLowerCase();
            
            try {
                ResourceType type = ResourceType.valueOf(path.toUpperCase());

                switch(type) {
                    case PROJECTS:
                    	// projectLocation is optional here, guarded by has(). SAMPLEPROJECT below
                    	// requires it.
                    	if (data.has("projectLocation")) {
                            parameters.put("projectLocation", JsonAccessor.getString(data, "projectLocation"));
                    	}
                        // Called after the optional read. Either way, the project ID (if any) is
                        // consumed and the route gains '<param>'.
                        route = addParameter(type, it, route, parameters);
                        break;
                
                    // These types carry no extra data. Each may be followed by one ID, stored
                    // under that type's own key.
                    case USERSDEFAULTPROJECTDIRECTORY:
                    case TEMPLATES:
                    case SCREENS:
                    case TILES:
                    case PROPERTIES:
                    case IMAGES:
                    case VARIABLES:
                    case SYSTEMVARIABLES:
                    case USERS:
                    case DISPLAYS:
                    case DATASETS:
                    case DEVICES:
                    case STATES:
                    case TILEDEFINITIONS:
                    case BUILDINFO:
                    case PROJECTDATASETSUMMARY:
                    case PROBLEMS:
                    case MRU:
                    case TOOLLOCALE:
                    case TOOLLIBRARY:
                    case LANGUAGES:
                    case TOOLAVAILABLELANGUAGES:
                    case RESOURCEPACKLOG:
                    case LICENSES:
                        // Example: 'projects/p1/screens' gives op.toString() +
                        // '/projects/<param>/screens' and one parameter, p1.
                        route = addParameter(type, it, route, parameters);
                        break;
                        
                    // The ID is consumed first, then namePrefix and projectDirectory are required
                    // from data. Missing either fails the whole request.
                    case PROJECTNAME:
                        route = addParameter(type, it, route, parameters);
                        parameters.put("namePrefix", JsonAccessor.getString(data, "namePrefix"));
                        parameters.put("projectDirectory", JsonAccessor.getString(data, "projectDirectory"));
                        break;                        
                        
                    // A sample project read always needs a projectLocation in data.
                    case SAMPLEPROJECT:
                    	route = addParameter(type, it, route, parameters);
                    	parameters.put("projectLocation", JsonAccessor.getString(data, "projectLocation"));
                    	break;
                        
                    // These segments add only themselves to the route. No ID is consumed, so a
                    // segment after them is parsed as another resource type.
                    case WIBUACCOUNTS:
                    case PRICELIST:
                    case LICENSING:
                    case HISTORY:
                    case LOCALES:
                    case COUNTRYLOCALES:
                    	break;
                    	
                    // Downloads take an optional ID plus ip and websocketPort from data.
                    case DOWNLOADS:
                        route = addParameter(type, it, route, parameters);
                        parameters.put("ip", JsonAccessor.getString(data, "ip"));
                        // The port is stored as an Integer. The update path below also stores
                        // httpPort alongside it.
                        parameters.put("websocketPort", new Integer(JsonAccessor.getInt(data, "websocketPort")));
                        break;

                    // Any other type, including ones accepted by create or validate, is rejected
                    // for reads.
                    default:
                        throw new MalformedRequestException(message.toString());
                }
            }
            catch (IllegalArgumentException ex) {
                throw new MalformedRequestException(message.toString(), ex);
            }
        }

        // Validate and return
        if (ActionRouter.getInstance().hasAction(route, op)) {
            return CommandFactory.create(
                    ActionRouter.getInstance().getAction(route, op),
                    projectUUID,
                    controller,
                    parameters
            );
        }
        else {
            throw new MalformedRequestException(message.toString());
        }
    }
    
    /**
     * Handles updates. The whole data object is passed along under 'data' for the action to
     * interpret; only DOWNLOADS and TOOLLOCALE also copy named fields out of it. Example:
     * 'projects/p1/tiles/t9' gives op.toString() + '/projects/<param>/tiles/<param>', with p1 and
     * t9 under their types' keys.
     */
    private static Command updateCommand(UUID projectUUID, ProjectController controller, JsonObject message) throws MalformedRequestException, FieldNotFoundException, ChainedException {
        Operation op = Operation.UPDATE;
        String route = op.toString();
        Map<String, Object> parameters = new HashMap<>();

        JsonObject header = JsonAccessor.getObject(message, "header");
        String resource = JsonAccessor.getString(header, "resource");

        JsonObject data = JsonAccessor.getObject(message, "data");
        parameters.put("data", data);  //add data to parameters for update command
         
        // Each segment must be a type from the case list. An ID is accepted only right after one
        // of them, where addParameter consumes it.
        Iterator<String> it = Arrays.asList(resource.split("/")).iterator();
        while (it.hasNext()) {
            String path = it.next();
            // The route grows only through addParameter's return value. Every accepted case below
            // calls it, so no accepted segment is dropped.
            String currentRoute = route + "/" + path.toLowerCase();
            
            try {
                ResourceType type = ResourceType.valueOf(path.toUpperCase());

                switch(type) {
                    case PROJECTS:
                    case IMAGES:
                    case TEMPLATES:
                    case SCREENS:
                    case TILES:
                    case PROPERTIES:
                    case VARIABLES:
                    case USERS:
                    case DISPLAYS:
                    case SYSTEMVARIABLES:
                    case LANGUAGES:
                    case LICENSEUNITS:
                        // Example: 'licenseunits' alone gives op.toString() + '/licenseunits' with
                        // only the 'data' entry in the map.
                        route = addParameter(type, it, currentRoute, parameters);
                        break;
                        
                    // Besides the optional ID, an update of downloads requires ip, websocketPort
                    // and httpPort. The two ports are stored as Integers.
                    case DOWNLOADS:
                        route = addParameter(type, it, currentRoute, parameters);
                        parameters.put("ip", JsonAccessor.getString(data, "ip"));
                        parameters.put("websocketPort", new Integer(JsonAccessor.getInt(data, "websocketPort")));
                        parameters.put("httpPort", new Integer(JsonAccessor.getInt(data, "httpPort")));
                        break;
                        
                    // The new tool locale is copied out as a string, while the full data object
                    // also stays under 'data'.
                    case TOOLLOCALE:
                    	route = addParameter(type, it, currentRoute, parameters);
                    	parameters.put("toolLocale", JsonAccessor.getString(data, "toolLocale"));
                    	break;

                    default:
                        throw new MalformedRequestException(message.toString());
                }
            }
            catch (IllegalArgumentException ex) {
                throw new MalformedRequestException(message.toString(), ex);
            }
        }
        
        // Validate and return
        if (ActionRouter.getInstance().hasAction(route, op)) {
            return CommandFactory.create(
                    ActionRouter.getInstance().getAction(route, op),
                    projectUUID,
                    controller,
                    parameters
            );
        }
        else {
            throw new MalformedRequestException(message.toString());
        }
    }

    /**
     * Handles deletes from the resource path alone. The data object is never read, so a delete
     * message needs only a header.
     */
    private static Command deleteCommand(UUID projectUUID, ProjectController controller, JsonObject message) throws MalformedRequestException, FieldNotFoundException, ChainedException {
        Operation op = Operation.DELETE;
        String route = op.toString();
        Map<String, Object> parameters = new HashMap<>();
        
        JsonObject header = JsonAccessor.getObject(message, "header");
        String resource = JsonAccessor.getString(header, "resource");
        
        // The IDs found along the path all end up in the map under their types' keys. A deeper
        // path therefore tells the action which parent each ID belongs to.
        Iterator<String> it = Arrays.asList(resource.split("/")).iterator();
        while (it.hasNext()) {
            String path = it.next();
            String currentRoute = route + "/" + path.toLowerCase();
            
            try {
                ResourceType type = ResourceType.valueOf(path.toUpperCase());
                
                switch(type) {
                    case PROJECTS:
                    case IMAGES:
                    case TEMPLATES:
                    case SCREENS:
                    case TILES:
                    case PROPERTIES:
                    case VARIABLES:
                    case USERS:
                    case DOWNLOADS:
                    case LANGUAGES:
                        // Example: 'projects/p1/variables/v2' gives op.toString() +
                        // '/projects/<param>/variables/<param>'.
                        route = addParameter(type, it, currentRoute, parameters);
                        break;
                                                    
                    default:
                        throw new MalformedRequestException(message.toString());
                }
            }
            catch (IllegalArgumentException ex) {
                throw new MalformedRequestException(message.toString(), ex);
            }
        }
        
        // Validate and return
        if (ActionRouter.getInstance().hasAction(route, op)) {
            return CommandFactory.create(
                    ActionRouter.getInstance().getAction(route, op),
                    projectUUID,
                    controller,
                    parameters
            );
        }
        else {
            throw new MalformedRequestException(message.toString());
        }
    }
    
    /**
     * Save, close and refresh share runSimpleCommand, which accepts only a projects path with an
     * optional ID.
     */
    private static Command saveCommand(UUID projectUUID, ProjectController controller, JsonObject message) throws MalformedRequestException, FieldNotFoundException, ChainedException {
        return runSimpleCommand(projectUUID, controller, message, Operation.SAVE);
    }

    /**
     * Same parsing as save; only the operation used for the route and lookup differs.
     */
    private static Command closeCommand(UUID projectUUID, ProjectController controller, JsonObject message) throws MalformedRequestException, FieldNotFoundException, ChainedException {
        return runSimpleCommand(projectUUID, controller, message, Operation.CLOSE);
    }

    /**
     * Save-as accepts only projects, optionally followed by an ID, and always requires the target
     * path and name from data.
     */
    private static Command saveAsCommand(UUID projectUUID, ProjectController controller, JsonObject message) throws MalformedRequestException, FieldNotFoundException, ChainedException {
        Operation op = Operation.SAVEAS;
        String route = op.toString();
        Map<String, Object> parameters = new HashMap<>();

        JsonObject header = JsonAccessor.getObject(message, "header");
        String resource = JsonAccessor.getString(header, "resource");
        JsonObject data = JsonAccessor.getObject(message, "data");
        
        Iterator<String> it = Arrays.asList(resource.split("/")).iterator();
        while (it.hasNext()) {
            String path = it.next();
            String currentRoute = route + "/" + path.toLowerCase();
            
            try {
                ResourceType type = ResourceType.valueOf(path.toUpperCase());

                switch(type) {
                    case PROJECTS:
                        // The ID is consumed before the data reads, so it is never mistaken for a
                        // resource type.
                        route = addParameter(type, it, currentRoute, parameters);

                        // Both values are required strings. A request without them fails even if
                        // the route would have matched.
                        parameters.put("path", JsonAccessor.getString(data, "path"));
                        parameters.put("name", JsonAccessor.getString(data, "name"));
                    	
                        break;

                    default:
                        throw new MalformedRequestException(message.toString());
                }
            }
            catch (IllegalArgumentException ex) {
                throw new MalformedRequestException(message.toString(), ex);
            }
        }
        
        // Validate and return
        if (ActionRouter.getInstance().hasAction(route, op)) {
            return CommandFactory.create(
                    ActionRouter.getInstance().getAction(route, op),
                    projectUUID,
                    controller,
                    parameters
            );
        }
        else {
            throw new MalformedRequestException(message.toString());
        }
    }

    /**
     * Handles exports of three resources. PROJECTS needs nothing from data; server licensing needs
     * a path and the file contents as a string; languages need a path. The data object is still
     * fetched up front for all three.
     */
    private static Command exportCommand(UUID projectUUID, ProjectController controller, JsonObject message) throws MalformedRequestException, FieldNotFoundException, ChainedException {
        Operation op = Operation.EXPORT;
        String route = op.toString();
        Map<String, Object> parameters = new HashMap<>();

        JsonObject header = JsonAccessor.getObject(message, "header");
        String resource = JsonAccessor.getString(header, "resource");
        JsonObject data = JsonAccessor.getObject(message, "data");
        
        Iterator<String> it = Arrays.asList(resource.split("/")).iterator();
        while (it.hasNext()) {
            String path = it.next();
            String currentRoute = route + "/" + path.toLowerCase();
            
            try {
                ResourceType type = ResourceType.valueOf(path.toUpperCase());

                switch(type) {
                    case PROJECTS:
                        route = addParameter(type, it, currentRoute, parameters); //transfer project
                        break;

                    // Both the destination path and the contents to write come from data. Each is
                    // read through JsonAccessor as a string.
                    case SERVERLICENSING:
                        route = addParameter(type, it, currentRoute, parameters);
                    	parameters.put("path", JsonAccessor.getString(data, "path"));
                    	parameters.put("fileContents", JsonAccessor.getString(data, "fileContents"));
                    	break;

                    // Only the destination path is taken from data for a language export.
                    case LANGUAGES:
                        route = addParameter(type, it, currentRoute, parameters); //export languages
                        parameters.put("path", JsonAccessor.getString(data, "path"));
                        break;

                    default:
                        throw new MalformedRequestException(message.toString());
                }
            }
            catch (IllegalArgumentException ex) {
                throw new MalformedRequestException(message.toString(), ex);
            }
        }
        
        // Validate and return
        if (ActionRouter.getInstance().hasAction(route, op)) {
            return CommandFactory.create(
                    ActionRouter.getInstance().getAction(route, op),
                    projectUUID,
                    controller,
                    parameters
            );
        }
        else {
            throw new MalformedRequestException(message.toString());
        }
    }

    /**
     * Handles imports, the counterpart of exportCommand. Server licensing reads only a path.
     * Languages read path, a boolean performTest, locale and name.
     */
    private static Command importCommand(UUID projectUUID, ProjectController controller, JsonObject message) throws MalformedRequestException, FieldNotFoundException, ChainedException {
        Operation op = Operation.IMPORT;
        String route = op.toString();
        Map<String, Object> parameters = new HashMap<>();

        JsonObject header = JsonAccessor.getObject(message, "header");
        String resource = JsonAccessor.getString(header, "resource");
        JsonObject data = JsonAccessor.getObject(message, "data");
        
        Iterator<String> it = Arrays.asList(resource.split("/")).iterator();
        while (it.hasNext()) {
            String path = it.next();
            String currentRoute = route + "/" + path.toLowerCase();
            
            try {
                ResourceType type = ResourceType.valueOf(path.toUpperCase());

                switch(type) {
                    case PROJECTS:
                        route = addParameter(type, it, currentRoute, parameters); //receive project
                        break;

                    // Unlike the export, no file contents are read. Only the path from data is
                    // passed on.
                    case SERVERLICENSING:
                        route = addParameter(type, it, currentRoute, parameters);
                    	parameters.put("path", JsonAccessor.getString(data, "path"));
                    	break;

                    // All four language fields are read unconditionally, so each must be present
                    // in data.
                    case LANGUAGES:
                        route = addParameter(type, it, currentRoute, parameters); //receive languages
                        parameters.put("path", JsonAccessor.getString(data, "path"));
                        // performTest is read as a boolean and boxed into the map.
                        parameters.put("performTest", JsonAccessor.getBoolean(data, "performTest"));
                        parameters.put("locale", JsonAccessor.getString(data, "locale"));
                        parameters.put("name", JsonAccessor.getString(data, "name"));
                        break;

                    default:
                        throw new MalformedRequestException(message.toString());
                }
            }
            catch (IllegalArgumentException ex) {
                throw new MalformedRequestException(message.toString(), ex);
            }
        }
        
        // Validate and return
        if (ActionRouter.getInstance().hasAction(route, op)) {
            return CommandFactory.create(
                    ActionRouter.getInstance().getAction(route, op),
                    projectUUID,
                    controller,
                    parameters
            );
        }
        else {
            throw new MalformedRequestException(message.toString());
        }
    }

    /**
     * Refresh uses the same projects-only parsing as save and close.
     */
    private static Command refreshCommand(UUID projectUUID, ProjectController controller, JsonObject message) throws MalformedRequestException, FieldNotFoundException, ChainedException {
        return runSimpleCommand(projectUUID, controller, message, Operation.REFRESH);
    }

    /**
     * Shared body for operations whose only target is a project. The parameter is named UUID,
     * which shadows the java.util.UUID type inside this method, so UUID below means the identifier
     * passed in. No data object is read, so these messages need only a header.
     */
    private static Command runSimpleCommand(UUID UUID, ProjectController controller, JsonObject message, Operation op) throws MalformedRequestException, FieldNotFoundException, ChainedException {
        String route = op.toString();
        Map<String, Object> parameters = new HashMap<>();
        
        JsonObject header = JsonAccessor.getObject(message, "header");
        String resource = JsonAccessor.getString(header, "resource");
        
        // Example: 'projects/p1' gives op.toString() + '/projects/<param>'. Bare 'projects' leaves
        // the map empty.
        Iterator<String> it = Arrays.asList(resource.split("/")).iterator();
        while (it.hasNext()) {
            String path = it.next();
            String currentRoute = route + "/" + path.toLowerCase();
            
            try {
                ResourceType type = ResourceType.valueOf(path.toUpperCase());

                switch(type) {
                    case PROJECTS:
                        // Any segment other than PROJECTS, including an unconsumed second ID,
                        // makes the request malformed.
                        route = addParameter(type, it, currentRoute, parameters);
                        break;
                        
                    default:
                        throw new MalformedRequestException(message.toString());
                }
            }
            catch (IllegalArgumentException ex) {
                throw new MalformedRequestException(message.toString(), ex);
            }
        }
        
        // Validate and return
        if (ActionRouter.getInstance().hasAction(route, op)) {
            // This UUID is the method parameter, passed through as the identifier for the command.
            return CommandFactory.create(
                    ActionRouter.getInstance().getAction(route, op),
                    UUID,
                    controller,
                    parameters
            );
        }
        else {
            throw new MalformedRequestException(message.toString());
        }
    }
    
    /**
     * Accepts only a resource made of LOG segments. Each one copies level and message from data,
     * and no IDs are consumed, so 'log' alone gives op.toString() + '/log'.
     */
    private static Command logCommand(UUID projectUUID, ProjectController controller, JsonObject message) throws MalformedRequestException, FieldNotFoundException, ChainedException {      
        Operation op = Operation.LOG;
        String route = op.toString();
        Map<String, Object> parameters = new HashMap<>();
        
        JsonObject header = JsonAccessor.getObject(message, "header");
        String resource = JsonAccessor.getString(header, "resource");
        JsonObject data = JsonAccessor.getObject(message, "data");
        
        // A plain list loop is enough because no segment is ever consumed as a parameter here.
        List<String> path = Arrays.asList(resource.split("/"));

        for (String p : path) {
            // Appended before validation, as in createCommand. An unknown segment still fails in
            // valueOf before the route is used.
            route = route + "/" + p.toLowerCase();
            
            try {
                ResourceType type = ResourceType.valueOf(p.toUpperCase());
                
                switch(type) {
                    // The map key 'message' holds the log text from data. It is unrelated to the
                    // method's message argument, which is the whole request.
                    case LOG:                        
                        parameters.put("level", JsonAccessor.getString(data, "level"));
                        parameters.put("message", JsonAccessor.getString(data, "message"));
                        
                        break;
                        
                    default:
                        throw new MalformedRequestException(message.toString());
                }
            }
            catch (IllegalArgumentException ex) {
                throw new MalformedRequestException(message.toString(), ex);
            }
        }
        
        // Validate and return
        if (ActionRouter.getInstance().hasAction(route, op)) {
            return CommandFactory.create(
                    ActionRouter.getInstance().getAction(route, op),
                    projectUUID,
                    controller,
                    parameters
            );
        }
        else {
            throw new MalformedRequestException(message.toString());
        }
    }
    
    /**
     * Validates locations and projects named in data. Each accepted resource reads its own fields,
     * and segments are never treated as IDs, so the route is exactly the operation plus the
     * lower-cased path.
     */
    private static Command validateCommand(UUID projectUUID, ProjectController controller, JsonObject message) throws MalformedRequestException, FieldNotFoundException, ChainedException {      
        Operation op = Operation.VALIDATE;
        String route = op.toString();
        Map<String, Object> parameters = new HashMap<>();

        JsonObject header = JsonAccessor.getObject(message, "header");
        String resource = JsonAccessor.getString(header, "resource");
        JsonObject data = JsonAccessor.getObject(message, "data");
        
        List<String> path = Arrays.asList(resource.split("/"));

        for (String p : path) {
            // Since no IDs are consumed, every segment on the path must itself be one of the four
            // accepted types.
            route = route + "/" + p.toLowerCase();
            
            try {
                ResourceType type = ResourceType.valueOf(p.toUpperCase());
                
                switch(type) {
                	// Only a directory string is taken from data for this check.
                	case DIRECTORY:
                        parameters.put("directory", JsonAccessor.getString(data, "directory"));
                    	break;

                    // PROJECTDIRECTORY and SAVEASDIRECTORY read identical keys but produce
                    // different routes. The router, not this parser, decides which action checks
                    // them.
                    case PROJECTDIRECTORY:
                        parameters.put("projectDirectory", JsonAccessor.getString(data, "projectDirectory"));
                        parameters.put("projectName", JsonAccessor.getString(data, "projectName"));
                    	break;
                    	
                    case SAVEASDIRECTORY:
                        parameters.put("projectDirectory", JsonAccessor.getString(data, "projectDirectory"));
                        parameters.put("projectName", JsonAccessor.getString(data, "projectName"));
                        break;
                    	
                    // A project to control is identified by a path string from data.
                    case CONTROLPROJECT:
                        parameters.put("path", JsonAccessor.getString(data, "path"));

                        break;

                    default:
                        throw new MalformedRequestException(message.toString());
                }
            }
            catch (IllegalArgumentException ex) {
                throw new MalformedRequestException(message.toString(), ex);
            }
        }
        
        // Validate and return
        if (ActionRouter.getInstance().hasAction(route, op)) {
            return CommandFactory.create(
                    ActionRouter.getInstance().getAction(route, op),
                    projectUUID,
                    controller,
                    parameters
            );
        }
        else {
            throw new MalformedRequestException(message.toString());
        }
    }    
    
    /**
     * Copy and cut share runUuidCommand, passing the operation's string form as the start of the
     * route.
     */
    private static Command copyCommand(UUID projectUUID, ProjectController controller, JsonObject message) throws MalformedRequestException, FieldNotFoundException, ChainedException {
        Operation op = Operation.COPY;
        return runUuidCommand(op.toString(), op, projectUUID, controller, message);
    }
    
    /**
     * Identical to copy except for the operation used in the route and the lookup.
     */
    private static Command cutCommand(UUID projectUUID, ProjectController controller, JsonObject message) throws MalformedRequestException, FieldNotFoundException, ChainedException {
        Operation op = Operation.CUT;
        return runUuidCommand(op.toString(), op, projectUUID, controller, message);
    }
    
    /**
     * Handles add requests: a projects resource with no ID and a path from data.
     */
    private static Command addCommand(UUID projectUUID, ProjectController controller, JsonObject message) throws MalformedRequestException, FieldNotFoundException, ChainedException {
        Operation op = Operation.ADD;
        String route = op.toString();
        Map<String, Object> parameters = new HashMap<>();

        JsonObject header = JsonAccessor.getObject(message, "header");
        String resource = JsonAccessor.getString(header, "resource");
        JsonObject data = JsonAccessor.getObject(message, "data");
        
        // The resource is split on '/', but no segment is consumed as an ID here.
        List<String> path = Arrays.asList(resource.split("/"));

        for (String p : path) {
            // Nothing is consumed, so each segment must be PROJECTS. 'projects/p1' fails because
            // 'p1' is parsed as a resource type.
            route = route + "/" + p.toLowerCase();
            
            try {
                ResourceType type = ResourceType.valueOf(p.toUpperCase());
                
                switch(type) {
                    // The path is read once per projects segment. Repeats overwrite the same key.
                    case PROJECTS:
                        parameters.put("path", JsonAccessor.getString(data, "path"));
                        break;

                    default:
                        throw new MalformedRequestException(message.toString());
                }
            }
            catch (IllegalArgumentException ex) {
                throw new MalformedRequestException(message.toString(), ex);
            }
        }
        
        // Validate and return
        if (ActionRouter.getInstance().hasAction(route, op)) {
            return CommandFactory.create(
                    ActionRouter.getInstance().getAction(route, op),
                    projectUUID,
                    controller,
                    parameters
            );
        }
        else {
            throw new MalformedRequestException(message.toString());
        }
    }
    
    /**
     * Builds copy and cut commands. Unlike addParameter, the ID after projects is stored under
     * 'projectUUID'. Only in that case is the data array 'uuids' converted element by element into
     * UUID objects. Example: 'projects/p1' with two entries in uuids gives intendedRoute +
     * '/projects/<param>', projectUUID 'p1' and a two-element list.
     */
    private static Command runUuidCommand(String intendedRoute, Operation op, UUID projectUUID, ProjectController controller, JsonObject message) throws MalformedRequestException, FieldNotFoundException, ChainedException {
        Map<String, Object> parameters = new HashMap<>();

        // The route starts from the caller's string rather than from op, although both callers
        // pass op.toString().
        String route = intendedRoute;
        
        JsonObject header = JsonAccessor.getObject(message, "header");
        String resource = JsonAccessor.getString(header, "resource");
        JsonObject data = JsonAccessor.getObject(message, "data");
        
        Iterator<String> it = Arrays.asList(resource.split("/")).iterator();
        while (it.hasNext()) {
            String path = it.next();
            // The segment is added before the switch. An ID consumed below then appends its own
            // placeholder.
            route = route + "/" + path.toLowerCase();
                        
            try {
                ResourceType type = ResourceType.valueOf(path.toUpperCase());
                
                switch(type) {
                case PROJECTS:
                        // Bare 'projects' with no ID adds no parameters at all. It succeeds only
                        // if the router has an action for that route.
                        if (it.hasNext()) {
                            // The target ID stays a String, while the entries in the uuids list
                            // become UUID objects.
                            String targetProjectUUID = it.next();
                            route = route + "/<param>";
                            // This key is fixed, not the type's key as in addParameter. Actions
                            // for these operations must read it by this name.
                            parameters.put("projectUUID", targetProjectUUID);
 
                            // A LinkedList keeps the uuids in the order the request listed them.
                            // Duplicates are kept as given.
                            Collection<UUID> uuids = new LinkedList<>();

                            // If getArray or asUuid throws ChainedException or
                            // IllegalArgumentException, the catch below reports the request as
                            // malformed.
                            Iterator<JsonElement> ite = JsonAccessor.getArray(data, "uuids").iterator();
                            while(ite.hasNext()) {
                                JsonElement uuidStringElement = ite.next();
                                uuids.add(JsonAccessor.asUuid(uuidStringElement));
                            }

                            // An empty uuids array still yields an empty list, not an error.
                            parameters.put("uuids", uuids);
                        }

                        // No data is required when the path ends at 'projects', since the array is
                        // read only after an ID.
                        break;

                    default:
                        throw new MalformedRequestException(message.toString());
                }
            }
            catch (IllegalArgumentException | ChainedException ex) {
                // ChainedException raised in the loop is handled here instead of in dispatch. The
                // new exception carries only the message text, with no cause attached.
                throw new MalformedRequestException(message.toString());
            }                
        }
        
        // Validate and return
        if (ActionRouter.getInstance().hasAction(route, op)) {
            return CommandFactory.create(
                    ActionRouter.getInstance().getAction(route, op),
                    projectUUID,
                    controller,
                    parameters
            );
        }
        else {
            throw new MalformedRequestException(message.toString());
        }
    }
    
    /**
     * Handles paste into a path of projects, screens, templates, tiles, properties or variables
     * segments. Each segment requires copyOfPrefix from data and may be followed by an ID handled
     * by addPasteParameter.
     */
    private static Command pasteCommand(UUID projectUUID, ProjectController controller, JsonObject message) throws MalformedRequestException, FieldNotFoundException, ChainedException {
        Operation op = Operation.PASTE;
        String route = op.toString();
        Map<String, Object> parameters = new HashMap<>();

        JsonObject header = JsonAccessor.getObject(message, "header");
        JsonObject data = JsonAccessor.getObject(message, "data");
        
        String resource = JsonAccessor.getString(header, "resource");       
        // The header and data are both fetched before splitting, so a paste without a data object
        // fails even before the path is checked.
        Iterator<String> it = Arrays.asList(resource.split("/")).iterator();
        while (it.hasNext()) {
            String path = it.next();
            String currentRoute = route + "/" + path.toLowerCase();
            
            try {
                ResourceType type = ResourceType.valueOf(path.toUpperCase());

                switch(type) {
                    // These six types share one branch. They differ only in the key
                    // addPasteParameter stores the ID under.
                    case PROJECTS:
                    case SCREENS:
                    case TEMPLATES:
                    case TILES:
                    case PROPERTIES:
                    case VARIABLES:
                    	// Read again for each accepted segment, overwriting the same key with the
                    	// same value.
                    	parameters.put("copyOfPrefix", JsonAccessor.getString(data, "copyOfPrefix"));
                        // Paste uses its own helper so that the target ID is also stored under the
                        // shared 'pasteUUID' key.
                        route = addPasteParameter(type, it, currentRoute, parameters);
                        break;
                        
                    default:
                        throw new MalformedRequestException(message.toString());
                }
            }
            catch (IllegalArgumentException ex) {
                throw new MalformedRequestException(message.toString(), ex);
            }
        }
        
        // Validate and return
        if (ActionRouter.getInstance().hasAction(route, op)) {
            return CommandFactory.create(
                    ActionRouter.getInstance().getAction(route, op),
                    projectUUID,
                    controller,
                    parameters
            );
        }
        else {
            throw new MalformedRequestException(message.toString());
        }
    } 
    
    /**
     * Works like addParameter, but also records the consumed ID under 'pasteUUID'.
     */
    private static String addPasteParameter(ResourceType type, Iterator<String> it, String route, Map<String, Object> parameters) {
        if (it.hasNext()) {
            Object param = it.next();
            // 'pasteUUID' is shared across segments, so the last ID on the path wins.
            // 'projects/p1/screens/s1' leaves p1 under the projects key, s1 under the screens key,
            // and s1 as pasteUUID.
            parameters.put("pasteUUID", param);
            // The per-type key still keeps every ID on the path, so parent IDs are not lost when
            // pasteUUID is overwritten.
            parameters.put(type.getKey(), param);
            return route + "/" + "<param>";
        } else {
            return route;
        }
    }
    
    /**
     * Serves both SHOW and SHOWHELPDIALOG through the SHOW route. HELP may take an ID and needs an
     * integer helpSection; README needs no data.
     */
    private static Command showCommand(UUID projectUUID, ProjectController controller, JsonObject message) throws MalformedRequestException, FieldNotFoundException, ChainedException {
        Operation op = Operation.SHOW;
        String route = op.toString();
        Map<String, Object> parameters = new HashMap<>();
        
        JsonObject header = JsonAccessor.getObject(message, "header");
        String resource = JsonAccessor.getString(header, "resource");        
        // Read with Gson directly rather than JsonAccessor, so a message without data yields null
        // here instead of failing. Only the HELP branch then reads from it.
        JsonObject data = message.getAsJsonObject("data");
        
        Iterator<String> it = Arrays.asList(resource.split("/")).iterator();
        while (it.hasNext()) {
            String path = it.next();
            String currentRoute = route + "/" + path.toLowerCase();
            
            try {
                ResourceType type = ResourceType.valueOf(path.toUpperCase());

                switch(type) {
                    // The optional ID is consumed first. helpSection is then required from data as
                    // an integer.
                    case HELP:
                        route = addParameter(type, it, currentRoute, parameters);
                        // Boxed into an Integer for the Object-valued map.
                        parameters.put("helpSection", new Integer(JsonAccessor.getInt(data, "helpSection")));
                        break;

                    // A readme request uses only the route and an optional ID; it never touches
                    // data, so null data is not a problem here.
                    case README:
                        route = addParameter(type, it, currentRoute, parameters);
                        break;

                    default:
                        throw new MalformedRequestException(message.toString());
                }
            }
            catch (IllegalArgumentException ex) {
                throw new MalformedRequestException(message.toString(), ex);
            }
        }
        
        // Validate and return
        if (ActionRouter.getInstance().hasAction(route, op)) {
            return CommandFactory.create(
                    ActionRouter.getInstance().getAction(route, op),
                    projectUUID,
                    controller,
                    parameters
            );
        }
        else {
            throw new MalformedRequestException(message.toString());
        }
    }
}
