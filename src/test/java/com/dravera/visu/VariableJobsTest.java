/*
 * Tests the variable, system variable, device, user and dataset jobs of the backend against one
 * project, created once before all tests. Every call goes through Backend.request with a method, a
 * resource path under "projects/<uuid>" and a JSON body. The status codes expected are 200 for
 * success, 400 for an unknown item or an invalid value, and 401 for a name clash. Items created by
 * one test stay in the shared project for the others, so each test uses its own names. Validation
 * results arrive on another thread, so they are awaited by polling the problems resource and by
 * scanning the pushes Backend records.
 */
package com.dravera.visu;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dravera.visu.logic.servers.Backend;
import com.dravera.visu.model.model.Project;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

import static com.dravera.visu.logic.servers.Backend.json;
import static com.dravera.visu.logic.servers.Backend.request;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Variable jobs: visu variables, system variables, the variable search and devices of the linked
 * project, users, datasets and the problems the validation pushes after each change.
 */
class VariableJobsTest {

    /**
     * Used as an item id that read, update and delete requests are expected to refuse with 400.
     */
    private static final String UNKNOWN = "00000000-0000-0000-0000-0000000000ff";

    /**
     * Set once by createLinkedProject; project is the resource path prefix that every request
     * below builds on.
     */
    private static String uuid;
    private static String project;

    @BeforeAll
    static void createLinkedProject() throws Exception {
        // The object createProject returns carries the new project's uuid.
        uuid = Backend.createProject("VariableJobs", true).get("uuid").getAsString();
        project = "projects/" + uuid;
    }

    /**
     * Asserts a 200 status, with the request body as the failure message so a refused body shows
     * in the report, and returns the item as the backend answered it.
     */
    private static JsonObject created(String resource, String data) throws Exception {
        Backend.Reply reply = request("create", resource, json(data));
        assertEquals(200, reply.status(), data);
        return reply.object();
    }

    private static String id(JsonObject item) {
        return item.get("uuid").getAsString();
    }

    /** The entry of array whose uuid is id, or null. */
    private static JsonObject find(JsonElement array, String id) {
        // Scans in order and returns the first entry whose uuid matches; every entry must be an
        // object with a uuid member.
        for (JsonElement entry : array.getAsJsonArray()) {
            if (id(entry.getAsJsonObject()).equals(id)) {
                return entry.getAsJsonObject();
            }
        }
        return null;
    }

    /** Whether problems hold one with messageKey for the resource path. */
    private static boolean hasProblem(JsonArray problems, String resource, String messageKey) {
        // Both the resource path and the message key must match, so the same key reported for
        // another item does not count.
        for (JsonElement p : problems) {
            JsonObject problem = p.getAsJsonObject();
            if (problem.get("resource").getAsString().equals(resource) && problem.get("messageKey").getAsString().equals(messageKey)) {
                return true;
            }
        }
        return false;
    }

    /** Reads the problems until they satisfy done (the validation runs in its own thread). */
    private static JsonArray awaitProblems(Predicate<JsonArray> done) throws Exception {
        // Reads up to 100 times, 100 ms apart, which is about 10 seconds; every read must answer
        // 200. The first array that passes done is returned, and otherwise the last one read goes
        // into the error.
        JsonArray problems = null;
        for (int i = 0; i < 100; i++) {
            Backend.Reply reply = request("read", project + "/problems", json("{}"));
            assertEquals(200, reply.status());
            problems = reply.data().getAsJsonArray();
            if (done.test(problems)) {
                return problems;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("problems never as expected: " + problems);
    }

    /** Whether the backend pushed the problems path after the first skip pushes. */
    private static boolean problemsPushedAfter(int skip) {
        // Only pushes recorded after index skip are checked, so an earlier push of the same path
        // cannot satisfy a later change. A push is recognized by request_id "push" and by a
        // resource naming this project's problems.
        for (String push : Backend.PUSHES.subList(skip, Backend.PUSHES.size())) {
            JsonObject header = JsonParser.parseString(push).getAsJsonObject().getAsJsonObject("header");
            if (header.get("request_id").getAsString().equals("push")
                    && header.get("resource").getAsString().equals(project + "/problems")) {
                return true;
            }
        }
        return false;
    }

    @Test
    void createdVariablesTakeTheirTypeFromTheLinkedGraphAndReadBack() throws Exception {
        // With only an fqn given, the name is taken from the fqn and the data type comes from the
        // bound element, here NUMBER.
        JsonObject counter = created(project + "/variables", "{\"fqn\":\"Main.counter\"}");
        assertEquals("Main.counter", counter.get("name").getAsString());
        assertEquals("NUMBER", counter.get("dataType").getAsString());
        JsonObject start = created(project + "/variables", "{\"fqn\":\"Main.start\",\"name\":\"StartCmd\"}");
        assertEquals("BOOLEAN", start.get("dataType").getAsString());
        JsonObject operator = created(project + "/variables", "{\"dataType\":\"STRING\",\"name\":\"Operator\"}");
        assertEquals("", operator.get("fqn").getAsString());
        // With neither fqn nor dataType, a name prefix yields a generated name of the prefix plus
        // "_" and the type ANY.
        JsonObject temp = created(project + "/variables", "{\"namePrefix\":\"Temp\"}");
        assertTrue(temp.get("name").getAsString().startsWith("Temp_"));
        assertEquals("ANY", temp.get("dataType").getAsString());

        Backend.Reply all = request("read", project + "/variables", json("{}"));
        assertEquals(200, all.status());
        // Each created object must equal its list entry field for field, so the create reply and a
        // later read agree.
        for (JsonObject v : new JsonObject[] {counter, start, operator, temp}) {
            assertEquals(v, find(all.data(), id(v)));
        }
        Backend.Reply one = request("read", project + "/variables/" + id(start), json("{}"));
        assertEquals(200, one.status());
        assertEquals("Main.start", one.object().get("fqn").getAsString());
    }

    @Test
    void updatedVariableTakesTheBoundTypeAndDeletedOneIsGone() throws Exception {
        // Created as STRING, then rebound to Main.counter; reading back NUMBER shows that the
        // bound element sets the type.
        String speed = id(created(project + "/variables", "{\"dataType\":\"STRING\",\"name\":\"Speed\"}"));
        Backend.Reply update = request("update", project + "/variables/" + speed,
                json("{\"name\":\"Velocity\",\"fqn\":\"Main.counter\",\"description\":\"rpm\"}"));
        assertEquals(200, update.status());
        JsonObject read = request("read", project + "/variables/" + speed, json("{}")).object();
        assertEquals("Velocity", read.get("name").getAsString());
        assertEquals("NUMBER", read.get("dataType").getAsString());
        assertEquals("rpm", read.get("description").getAsString());

        // A delete takes a null body; afterwards the id answers 400, like an id that never
        // existed.
        assertEquals(200, request("delete", project + "/variables/" + speed, null).status());
        assertEquals(400, request("read", project + "/variables/" + speed, json("{}")).status());
    }

    @Test
    void variableMistakesAreRefused() throws Exception {
        String alpha = id(created(project + "/variables", "{\"dataType\":\"NUMBER\",\"name\":\"Alpha\"}"));
        String beta = id(created(project + "/variables", "{\"dataType\":\"NUMBER\",\"name\":\"Beta\"}"));
        // Names are unique ignoring case, on create and on rename; a case-only rename is allowed.
        assertEquals(401, request("create", project + "/variables", json("{\"dataType\":\"NUMBER\",\"name\":\"ALPHA\"}")).status());
        assertEquals(401, request("update", project + "/variables/" + beta, json("{\"name\":\"alpha\"}")).status());
        assertEquals(200, request("update", project + "/variables/" + beta, json("{\"name\":\"BETA\"}")).status());
        // INT is not an accepted data type, on create and on update alike.
        assertEquals(400, request("create", project + "/variables", json("{\"dataType\":\"INT\",\"name\":\"Gamma\"}")).status());
        assertEquals(400, request("update", project + "/variables/" + alpha, json("{\"dataType\":\"INT\"}")).status());
        // An unknown id is refused by read, update and delete.
        assertEquals(400, request("read", project + "/variables/" + UNKNOWN, json("{}")).status());
        assertEquals(400, request("update", project + "/variables/" + UNKNOWN, json("{\"name\":\"Delta\"}")).status());
        assertEquals(400, request("delete", project + "/variables/" + UNKNOWN, null).status());
    }

    @Test
    void systemVariablesAreReadAndBound() throws Exception {
        // The project starts with exactly two system variables; one is found below by the suffix
        // ".SetPage".
        Backend.Reply all = request("read", project + "/systemvariables", json("{}"));
        assertEquals(200, all.status());
        assertEquals(2, all.data().getAsJsonArray().size());
        String setPage = null;
        for (JsonElement v : all.data().getAsJsonArray()) {
            if (v.getAsJsonObject().get("name").getAsString().endsWith(".SetPage")) {
                setPage = id(v.getAsJsonObject());
            }
        }
        assertNotNull(setPage);
        // A system variable can be bound and described, and the change is checked through the list
        // read.
        Backend.Reply update = request("update", project + "/systemvariables/" + setPage,
                json("{\"fqn\":\"Main.counter\",\"description\":\"page to show\"}"));
        assertEquals(200, update.status());
        JsonObject read = find(request("read", project + "/systemvariables", json("{}")).data(), setPage);
        assertEquals("Main.counter", read.get("fqn").getAsString());
        assertEquals("page to show", read.get("description").getAsString());
        assertEquals(400, request("update", project + "/systemvariables/" + UNKNOWN, json("{\"fqn\":\"Main.counter\"}")).status());
    }

    @Test
    void variableSearchWalksTheLinkedGraph() throws Exception {
        // Tree mode with filter "Main" returns nodes whose fqns must be exactly these three; the
        // set comparison ignores their order.
        Backend.Reply main = request("getfilteredvariables", project, json("{\"isTree\":true,\"filter\":\"Main\"}"));
        assertEquals(200, main.status());
        Set<String> fqns = new HashSet<>();
        for (JsonElement node : main.data().getAsJsonArray()) {
            fqns.add(node.getAsJsonObject().get("fqn").getAsString());
        }
        assertEquals(Set.of("Main.counter", "Main.running", "Main.start"), fqns);

        // In flat mode the filter "main.c" still matches Main.counter, and the NUMBER type narrows
        // the result to that one device variable.
        Backend.Reply search = request("getfilteredvariables", project,
                json("{\"isTree\":false,\"filter\":\"main.c\",\"dataType\":\"NUMBER\",\"maxVarCount\":10}"));
        assertEquals(200, search.status());
        JsonArray devicevars = search.object().getAsJsonArray("devicevars");
        assertEquals(1, devicevars.size());
        assertEquals("Main.counter", devicevars.get(0).getAsJsonObject().get("name").getAsString());
        // With the visu variables, the system variables are searched too.
        JsonObject prefix = json("{\"isTree\":false,\"dataType\":\"NUMBER\",\"maxVarCount\":10,\"includeVisuVariables\":true}");
        // The filter is the prefix without its last character, in lower case; a five-character
        // prefix, for example, gives a four-character filter.
        prefix.addProperty("filter", Project.PAS_VISU_PREFIX.substring(0, Project.PAS_VISU_PREFIX.length() - 1).toLowerCase());
        JsonObject system = request("getfilteredvariables", project, prefix).object();
        assertEquals(2, system.get("totalSystemVarsFound").getAsInt());
        assertEquals(2, system.getAsJsonArray("systemvars").size());
        // With no data type, variables of every type are found.
        prefix.remove("dataType");
        // Dropping dataType still finds the same two system variables.
        assertEquals(2, request("getfilteredvariables", project, prefix).object().get("totalSystemVarsFound").getAsInt());
        // An unknown data type makes the request invalid.
        assertEquals(400, request("getfilteredvariables", project,
                json("{\"isTree\":false,\"filter\":\"x\",\"dataType\":\"NOPE\",\"maxVarCount\":10}")).status());
    }

    @Test
    void devicesComeFromTheLinkedExport() throws Exception {
        // The device list has exactly one entry, with this name and address.
        Backend.Reply devices = request("read", project + "/devices", json("{}"));
        assertEquals(200, devices.status());
        assertEquals(1, devices.data().getAsJsonArray().size());
        JsonObject device = devices.data().getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("PMI_1", device.get("name").getAsString());
        assertEquals("127.0.0.1", device.get("ip").getAsString());
    }

    @Test
    void usersAreCreatedReadUpdatedAndDeleted() throws Exception {
        // The password a created user reads back differs from the one sent.
        JsonObject alice = created(project + "/users", "{\"name\":\"alice\",\"accessLevel\":1,\"password\":\"pw-a\"}");
        JsonObject bob = created(project + "/users", "{\"name\":\"bob\",\"accessLevel\":5,\"password\":\"pw-b\"}");
        assertNotEquals("pw-a", alice.get("password").getAsString());
        Backend.Reply all = request("read", project + "/users", json("{}"));
        assertEquals(200, all.status());
        assertEquals(alice, find(all.data(), id(alice)));
        assertEquals(bob, find(all.data(), id(bob)));

        // Renaming, a new access level and a new password in one update must all show in the
        // read-back, and the stored password value must change.
        Backend.Reply update = request("update", project + "/users/" + id(bob), json("{\"name\":\"Robert\",\"accessLevel\":9,\"password\":\"new\"}"));
        assertEquals(200, update.status());
        JsonObject robert = request("read", project + "/users/" + id(bob), json("{}")).object();
        assertEquals("Robert", robert.get("name").getAsString());
        assertEquals(9, robert.get("accessLevel").getAsInt());
        assertNotEquals(bob.get("password"), robert.get("password"));

        assertEquals(200, request("delete", project + "/users/" + id(alice), null).status());
        assertEquals(400, request("read", project + "/users/" + id(alice), json("{}")).status());
    }

    @Test
    void userMistakesAreRefused() throws Exception {
        String carol = id(created(project + "/users", "{\"name\":\"carol\",\"accessLevel\":1,\"password\":\"c\"}"));
        String dave = id(created(project + "/users", "{\"name\":\"dave\",\"accessLevel\":1,\"password\":\"d\"}"));
        // User names are unique ignoring case, like variable names: another user may not take
        // "Carol", but carol may rename herself to it.
        assertEquals(401, request("create", project + "/users", json("{\"name\":\"CAROL\",\"accessLevel\":2,\"password\":\"x\"}")).status());
        assertEquals(401, request("update", project + "/users/" + dave, json("{\"name\":\"Carol\"}")).status());
        assertEquals(200, request("update", project + "/users/" + carol, json("{\"name\":\"Carol\"}")).status());
        // A user created without accessLevel is refused.
        assertEquals(400, request("create", project + "/users", json("{\"name\":\"erin\",\"password\":\"x\"}")).status());
        assertEquals(400, request("read", project + "/users/" + UNKNOWN, json("{}")).status());
        assertEquals(400, request("update", project + "/users/" + UNKNOWN, json("{\"name\":\"ghost\"}")).status());
        assertEquals(400, request("delete", project + "/users/" + UNKNOWN, null).status());
    }

    @Test
    void datasetsAndTheirSummary() throws Exception {
        // A tile with dataset settings (maxRecords, updateFrequency, dataSources) has a dataset.
        String screen = id(request("read", project + "/screens", json("{}")).data().getAsJsonArray().get(0).getAsJsonObject());
        String tiles = project + "/screens/" + screen + "/tiles";
        String chart = id(created(tiles, "{\"namePrefix\":\"Chart\",\"row\":0,\"column\":0,\"tileDefinition\":\"Chart\"}"));
        Backend.Reply datasets = request("read", project + "/datasets", json("{}"));
        assertEquals(200, datasets.status());
        // Datasets read back as an object with one entry per dataset; exactly one is expected
        // here, and its value carries the dataset's uuid.
        assertEquals(1, datasets.object().size());
        String dataset = datasets.object().entrySet().iterator().next().getValue().getAsJsonObject().get("uuid").getAsString();
        assertEquals(200, request("read", project + "/datasets/" + dataset, json("{}")).status());
        assertEquals(400, request("read", project + "/datasets/" + UNKNOWN, json("{}")).status());

        // Adds a variable bound to Main.running so that one more element is referenced.
        created(project + "/variables", "{\"fqn\":\"Main.running\",\"name\":\"Running\"}");
        Set<String> fqns = new HashSet<>();
        // Collects the distinct non-empty fqns of all variables; a set counts each element once
        // even when several variables share it, such as Main.counter.
        for (JsonElement v : request("read", project + "/variables", json("{}")).data().getAsJsonArray()) {
            fqns.add(v.getAsJsonObject().get("fqn").getAsString());
        }
        fqns.remove("");
        Backend.Reply summary = request("read", "projectdatasetsummary/" + uuid, json("{}"));
        assertEquals(200, summary.status());
        assertTrue(summary.object().get("datasetSize").getAsInt() > 0);
        // projectVariables must equal the number of distinct bound elements collected above.
        assertEquals(fqns.size(), summary.object().get("projectVariables").getAsInt());

        // Deleting the tile deletes its dataset.
        assertEquals(200, request("delete", tiles + "/" + chart, null).status());
        // Once its tile is deleted, no dataset is left.
        assertEquals(0, request("read", project + "/datasets", json("{}")).object().size());
    }

    @Test
    void validationPushesTheProblemsOfEachChange() throws Exception {
        String flag = id(created(project + "/variables", "{\"fqn\":\"Main.running\",\"name\":\"RunFlag\"}"));
        String path = project + "/variables/" + flag;
        // The push count is taken before the change so problemsPushedAfter looks only at pushes
        // that follow it.
        int pushes = Backend.PUSHES.size();
        // STRING conflicts with the element Main.running is bound to, which raises
        // incompatibleVariableDataType; BOOLEAN clears it again.
        assertEquals(200, request("update", path, json("{\"dataType\":\"STRING\"}")).status());
        awaitProblems(p -> hasProblem(p, path, "incompatibleVariableDataType"));
        assertTrue(problemsPushedAfter(pushes));

        assertEquals(200, request("update", path, json("{\"dataType\":\"BOOLEAN\"}")).status());
        awaitProblems(p -> !hasProblem(p, path, "incompatibleVariableDataType"));

        // The page a visu writes must be bound to a writable variable.
        String activePage = null;
        for (JsonElement v : request("read", project + "/systemvariables", json("{}")).data().getAsJsonArray()) {
            if (v.getAsJsonObject().get("name").getAsString().endsWith(".ActivePage")) {
                activePage = id(v.getAsJsonObject());
            }
        }
        String system = project + "/systemvariables/" + activePage;
        // Binding the ActivePage system variable to Main.running raises
        // namespaceElementNotWritable, and clearing its fqn removes the problem.
        assertEquals(200, request("update", system, json("{\"fqn\":\"Main.running\"}")).status());
        awaitProblems(p -> hasProblem(p, system, "namespaceElementNotWritable"));
        assertEquals(200, request("update", system, json("{\"fqn\":\"\"}")).status());
        awaitProblems(p -> !hasProblem(p, system, "namespaceElementNotWritable"));
    }

    @Test
    void editsSurviveSaveAndReopen() throws Exception {
        JsonObject user = created(project + "/users", "{\"name\":\"keeper\",\"accessLevel\":3,\"password\":\"k\"}");
        JsonObject system = request("read", project + "/systemvariables", json("{}")).data().getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(200, request("update", project + "/systemvariables/" + id(system), json("{\"description\":\"kept too\"}")).status());
        // Saves the project with a null body, so the user and the description edit below are
        // written out.
        assertEquals(200, request("save", project, null).status());

        String location = null;
        // The project's location is taken from the recently used list, found by the project's
        // uuid.
        for (JsonElement entry : request("read", "mru", json("{}")).data().getAsJsonArray()) {
            if (id(entry.getAsJsonObject()).equals(uuid)) {
                location = entry.getAsJsonObject().get("projectLocation").getAsString();
            }
        }
        JsonObject path = new JsonObject();
        path.addProperty("path", location);
        // Adding the project at its saved location must answer 200; the reads below then check
        // what was saved.
        assertEquals(200, request("add", "projects", path).status());

        // The whole user, password value included, must read back unchanged after the reopen.
        assertEquals(user, request("read", project + "/users/" + id(user), json("{}")).data());
        JsonObject reread = find(request("read", project + "/systemvariables", json("{}")).data(), id(system));
        assertEquals("kept too", reread.get("description").getAsString());
    }
}
