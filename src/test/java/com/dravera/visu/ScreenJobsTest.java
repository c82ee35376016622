/*
 * Exercises the editing jobs through Backend.request. Each test starts on a fresh project, so
 * counts such as three templates or two remaining screens start from that project's defaults.
 * Reads send the shared empty NONE body, and deletes send null. The helpers create tiles at a
 * given row and column, take uuids from reply objects or from the last path segment, and find
 * elements by name. The last test builds a project in a JUnit temp folder, saves, closes and
 * re-adds it, and then reads every edit back by the same paths.
 */
package com.dravera.visu;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dravera.visu.logic.servers.Backend;
import com.dravera.visu.logic.servers.Backend.Reply;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Path;

import static com.dravera.visu.logic.servers.Backend.json;
import static com.dravera.visu.logic.servers.Backend.request;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Editing jobs: the display, templates and screens, their tiles, and the tiles' properties
 * (simple, master with slaves, table rows), each through the request path the GUI uses.
 */
class ScreenJobsTest {

    /**
     * Empty body shared by every read; the shown code never adds to it.
     */
    private static final JsonObject NONE = new JsonObject();

    @Test
    void displayIsReadAndUpdated() throws Exception {
        String p = "projects/" + Backend.createProject("Disp", false).get("uuid").getAsString();
        // A new project has exactly one display, with 8 columns.
        JsonArray all = request("read", p + "/displays", NONE).data().getAsJsonArray();
        assertEquals(1, all.size());
        String d = p + "/displays/" + uuid(all.get(0));
        assertEquals(8, request("read", d, NONE).object().get("columns").getAsInt());

        // One update can set several fields. Fields it leaves out keep their values, so rows stays
        // at the default 6.
        Reply updated = request("update", d, json("{\"columns\":10,\"deviceType\":\"PMI v705\"}"));
        assertEquals(200, updated.status());
        assertEquals(10, updated.object().get("columns").getAsInt());
        assertEquals(6, updated.object().get("rows").getAsInt());
        assertEquals("PMI v705", request("read", d, NONE).object().get("deviceType").getAsString());
        // A value of the wrong kind is refused and changes nothing.
        assertEquals(400, request("update", d, json("{\"columns\":\"ten\"}")).status());
        assertEquals(10, request("read", d, NONE).object().get("columns").getAsInt());
    }

    @Test
    void templatesAreCreatedReadUpdatedAndDeleted() throws Exception {
        // A fresh project already has one template, so after two creates the list holds three.
        String p = "projects/" + Backend.createProject("Tmpl", false).get("uuid").getAsString();
        JsonObject first = request("create", p + "/templates", json("{\"templatePrefix\":\"Frame\"}")).object();
        JsonObject second = request("create", p + "/templates", json("{\"templatePrefix\":\"Frame\"}")).object();
        // Names are the prefix plus a counter from 1: Frame_1, then Frame_2.
        assertEquals("Frame_1", first.get("name").getAsString());
        assertEquals("Frame_2", second.get("name").getAsString());
        assertEquals(3, request("read", p + "/templates", NONE).data().getAsJsonArray().size());
        String t1 = p + "/templates/" + uuid(first);
        String t2 = p + "/templates/" + uuid(second);

        // Name, top and comment change in one request.
        Reply renamed = request("update", t1, json("{\"name\":\"Header\",\"top\":1,\"comment\":\"bar\"}"));
        assertEquals(200, renamed.status());
        assertEquals("Header", request("read", t1, NONE).object().get("name").getAsString());
        assertEquals(1, request("read", t1, NONE).object().get("top").getAsInt());
        // Names are compared without case; a taken one is refused with 401 and nothing is applied.
        assertEquals(401, request("update", t2, json("{\"name\":\"HEADER\",\"left\":3}")).status());
        assertEquals(0, request("read", t2, NONE).object().get("left").getAsInt());

        assertEquals(200, request("delete", t2, null).status());
        // A deleted template answers 400 to both a second delete and a read.
        assertEquals(400, request("delete", t2, null).status());
        assertEquals(400, request("read", t2, NONE).status());
        assertEquals(2, request("read", p + "/templates", NONE).data().getAsJsonArray().size());
    }

    @Test
    void screensAreCreatedReadUpdatedAndDeleted() throws Exception {
        String p = "projects/" + Backend.createProject("Scr", false).get("uuid").getAsString();
        // On a fresh project the first created screen is named "2", and its title is the page
        // prefix, as "Alarm" shows for the second one.
        JsonObject first = request("create", p + "/screens", json("{\"pagePrefix\":\"Plant\",\"template\":\"Template_1\"}")).object();
        JsonObject second = request("create", p + "/screens", json("{\"pagePrefix\":\"Alarm\",\"template\":\"Template_1\"}")).object();
        assertEquals("2", first.get("name").getAsString());
        assertEquals("Alarm", second.get("title").getAsString());
        assertEquals(3, request("read", p + "/screens", NONE).data().getAsJsonArray().size());
        String s1 = p + "/screens/" + uuid(first);
        String s2 = p + "/screens/" + uuid(second);

        assertEquals(200, request("update", s1, json("{\"name\":\"7\",\"title\":\"Overview\"}")).status());
        JsonObject read = request("read", s1, NONE).object();
        assertEquals("7", read.get("name").getAsString());
        assertEquals("Overview", read.get("title").getAsString());
        // "7" now belongs to s1, so s2 may not take it.
        assertEquals(401, request("update", s2, json("{\"name\":\"7\"}")).status());

        assertEquals(200, request("delete", s2, null).status());
        assertEquals(400, request("delete", s2, null).status());
        assertEquals(400, request("read", s2, NONE).status());
        assertEquals(2, request("read", p + "/screens", NONE).data().getAsJsonArray().size());
    }

    @Test
    void tilesAreCreatedFromDefinitionsOnTemplatesAndScreens() throws Exception {
        String p = "projects/" + Backend.createProject("Tiles", false).get("uuid").getAsString();
        // The definition list is checked as raw JSON text for the two types used below.
        String definitions = request("read", "tiledefinitions", NONE).data().toString();
        assertTrue(definitions.contains("\"type\":\"Label\"") && definitions.contains("\"type\":\"Gauge\""));
        String t = p + "/templates/" + uuid(request("read", p + "/templates", NONE).data().getAsJsonArray().get(0));
        String s = p + "/screens/" + uuid(request("read", p + "/screens", NONE).data().getAsJsonArray().get(0));

        // Both template tiles ask for cell 0,0 and both are created.
        JsonObject onTemplate = tile(t, "Head", 0, 0, "Label");
        tile(t, "Head", 0, 0, "Button");
        // Gauge at row 1, column 5. The reply echoes the position it was given.
        JsonObject gauge = tile(s, "Gauge", 1, 5, "Gauge");
        JsonObject chart = tile(s, "Chart", 4, 0, "Chart");
        assertEquals(5, gauge.get("column").getAsInt());
        assertEquals(1, gauge.get("row").getAsInt());
        // Tiles on a template are placed on its frame, here the two bottom rows of six.
        assertEquals(4, onTemplate.get("row").getAsInt());
        assertEquals(2, request("read", t + "/tiles", NONE).data().getAsJsonArray().size());
        assertEquals(2, request("read", s + "/tiles", NONE).data().getAsJsonArray().size());
        // A Slider tile is refused with 400.
        assertEquals(400, request("create", s + "/tiles", json("{\"namePrefix\":\"X\",\"row\":0,\"column\":0,\"tileDefinition\":\"Slider\"}")).status());

        String g = s + "/tiles/" + uuid(gauge);
        assertEquals("Gauge", request("read", g, NONE).object().get("tileType").getAsString());
        // Name, row and width change in one request, and the reply holds the new values.
        Reply moved = request("update", g, json("{\"name\":\"Speed\",\"row\":2,\"width\":4}"));
        assertEquals(200, moved.status());
        assertEquals(2, moved.object().get("row").getAsInt());
        assertEquals(4, moved.object().get("width").getAsInt());
        // A refused rename leaves the chart its dataset, so it can still be edited.
        String c = s + "/tiles/" + uuid(chart);
        // Snapshot of the datasets as text, compared after the refused rename.
        String dataset = request("read", p + "/datasets", NONE).data().toString();
        // "speed" is refused because it differs from the Gauge's "Speed" only in case.
        assertEquals(401, request("update", c, json("{\"name\":\"speed\"}")).status());
        assertEquals(200, request("update", c, json("{\"row\":3,\"width\":3}")).status());
        assertEquals(dataset, request("read", p + "/datasets", NONE).data().toString());
        // A width that is not a number is refused.
        assertEquals(400, request("update", g, json("{\"width\":\"wide\"}")).status());

        assertEquals(200, request("delete", g, null).status());
        assertEquals(400, request("delete", g, null).status());
        assertEquals(400, request("read", g, NONE).status());
        // A tile is deleted only from the container it is on.
        assertEquals(400, request("delete", s + "/tiles/" + uuid(onTemplate), null).status());
        // Only the Chart is left on the screen.
        assertEquals(1, request("read", s + "/tiles", NONE).data().getAsJsonArray().size());
    }

    @Test
    void simpleAndMasterPropertiesAreReadAndUpdated() throws Exception {
        String p = "projects/" + Backend.createProject("Props", false).get("uuid").getAsString();
        String s = p + "/screens/" + uuid(request("read", p + "/screens", NONE).data().getAsJsonArray().get(0));
        // The path ends in "/properties/" so that a property uuid can be appended directly; the
        // read below strips the trailing slash.
        String label = s + "/tiles/" + uuid(tile(s, "Lbl", 0, 0, "Label")) + "/properties/";
        String button = s + "/tiles/" + uuid(tile(s, "Btn", 2, 0, "Button")) + "/properties/";
        JsonArray labelProperties = request("read", label.substring(0, label.length() - 1), NONE).data().getAsJsonArray();
        // A Label starts with five properties.
        assertEquals(5, labelProperties.size());

        // A translated text is kept per project language; fontSize is a read-only placeholder
        // that the update first turns into an editable property.
        String text = label + byName(labelProperties, "text");
        String fontSize = label + byName(labelProperties, "fontSize");
        assertEquals(200, request("update", text, json("{\"value\":\"Hello\"}")).status());
        assertEquals(200, request("update", fontSize, json("{\"value\":\"20\"}")).status());
        assertEquals("Hello", request("read", text, NONE).object().get("value").getAsString());
        assertEquals("20", request("read", fontSize, NONE).object().get("value").getAsString());
        // An unknown valueType is refused.
        assertEquals(400, request("update", fontSize, json("{\"value\":\"21\",\"valueType\":\"BOGUS\"}")).status());
        // A screen uuid is no property of the Label, so the update answers 400.
        assertEquals(400, request("update", label + uuidOf(s), json("{\"value\":\"x\"}")).status());

        String action = button + byName(request("read", button.substring(0, button.length() - 1), NONE).data().getAsJsonArray(), "action");
        // Setting the master to "navigate" enables its slaves, which are then read under
        // action/properties.
        Reply master = request("update", action, json("{\"value\":\"navigate\"}"));
        assertEquals(200, master.status());
        assertFalse(master.object().get("slavesAreDisabled").getAsBoolean());
        String target = action + "/properties/" + byName(request("read", action + "/properties", NONE).data().getAsJsonArray(), "target");
        // The slave takes a screen reference given with valueType NAVIGATION.
        assertEquals(200, request("update", target, json("{\"value\":\"1\",\"valueType\":\"NAVIGATION\"}")).status());
        assertEquals("1", request("read", target, NONE).object().get("value").getAsString());
        // Only entries of a list are deleted, not the slaves of a master.
        assertEquals(400, request("delete", target, null).status());
        // Setting the master to "none" disables its slaves again.
        assertTrue(request("update", action, json("{\"value\":\"none\"}")).object().get("slavesAreDisabled").getAsBoolean());
    }

    @Test
    void tableRowsAreAddedEditedAndDeleted() throws Exception {
        String p = "projects/" + Backend.createProject("Table", false).get("uuid").getAsString();
        String s = p + "/screens/" + uuid(request("read", p + "/screens", NONE).data().getAsJsonArray().get(0));
        String gauge = s + "/tiles/" + uuid(tile(s, "Gauge", 0, 0, "Gauge")) + "/properties";
        JsonArray properties = request("read", gauge, NONE).data().getAsJsonArray();
        String rows = gauge + "/" + byName(properties, "ranges") + "/properties";
        // A new Gauge starts with two range rows.
        JsonArray defaults = request("read", rows, NONE).data().getAsJsonArray();
        assertEquals(2, defaults.size());

        String firstRow = rows + "/" + uuid(defaults.get(0)) + "/properties";
        String to = firstRow + "/" + byName(request("read", firstRow, NONE).data().getAsJsonArray(), "to");
        assertEquals(200, request("update", to, json("{\"value\":\"40\"}")).status());
        assertEquals("40", request("read", to, NONE).object().get("value").getAsString());

        // Index 2 appends after both default rows, and the new row is named Range_3.
        Reply added = request("create", rows, json("{\"index\":2}"));
        assertEquals(200, added.status());
        assertEquals("Range_3", added.object().get("name").getAsString());
        // Each new row has four fields.
        assertEquals(4, request("read", rows + "/" + uuid(added.object()) + "/properties", NONE).data().getAsJsonArray().size());
        String second = rows + "/" + uuid(defaults.get(1));
        // Deleting a row works once; the second delete answers 400.
        assertEquals(200, request("delete", second, null).status());
        assertEquals(400, request("delete", second, null).status());
        JsonArray left = request("read", rows, NONE).data().getAsJsonArray();
        assertEquals(2, left.size());
        // Range_3 moves up to position 1 and keeps its name.
        assertEquals("Range_3", left.get(1).getAsJsonObject().get("name").getAsString());

        // Rows go only into a table.
        assertEquals(400, request("create", gauge + "/" + byName(properties, "min") + "/properties", json("{\"index\":0}")).status());
    }

    @Test
    void aVariableOfTheWrongTypeIsAcceptedAndReportedAsAProblem() throws Exception {
        // Two variables are created by fqn; the project is made with the second argument set to
        // true.
        String p = "projects/" + Backend.createProject("Rules", true).get("uuid").getAsString();
        assertEquals(200, request("create", p + "/variables", json("{\"fqn\":\"Main.counter\"}")).status());
        assertEquals(200, request("create", p + "/variables", json("{\"fqn\":\"Main.running\"}")).status());
        String s = p + "/screens/" + uuid(request("read", p + "/screens", NONE).data().getAsJsonArray().get(0));
        String gauge = s + "/tiles/" + uuid(tile(s, "Gauge", 0, 0, "Gauge")) + "/properties";
        JsonArray properties = request("read", gauge, NONE).data().getAsJsonArray();
        String variable = gauge + "/" + byName(properties, "variable");
        // A range being edited, with no number in it yet, does not stop the validation.
        String rows = gauge + "/" + byName(properties, "ranges") + "/properties";
        String firstRow = rows + "/" + uuid(request("read", rows, NONE).data().getAsJsonArray().get(0)) + "/properties";
        // The "to" field of the first range is cleared to an empty string.
        assertEquals(200, request("update", firstRow + "/" + byName(request("read", firstRow, NONE).data().getAsJsonArray(), "to"), json("{\"value\":\"\"}")).status());

        // Binding Main.running is accepted with 200, but the problems list then reports it.
        assertEquals(200, request("update", variable, json("{\"value\":\"Main.running\",\"valueType\":\"VARIABLE\"}")).status());
        assertTrue(reportsTypeProblem(p, true));
        // Binding Main.counter instead clears the report.
        assertEquals(200, request("update", variable, json("{\"value\":\"Main.counter\",\"valueType\":\"VARIABLE\"}")).status());
        assertFalse(reportsTypeProblem(p, false));
    }

    @Test
    void editsSurviveSaveAndReopen(@TempDir Path dir) throws Exception {
        // Full creation data; the location is set below so that the project lands in the JUnit
        // temp folder.
        JsonObject data = json("{\"name\":\"Kept\",\"linkedProject\":\"\",\"description\":\"\",\"pagePrefix\":\"Page\","
                + "\"screenResolution\":\"1280x800\",\"columns\":8,\"rows\":6,\"deviceType\":\"PMI v507\","
                + "\"templatePrefix\":\"Template\",\"selectedStyle\":\"default\"}");
        data.addProperty("projectLocation", dir.resolve("Kept").toString());
        String p = "projects/" + uuid(request("create", "projects", data).object());
        String d = p + "/displays/" + uuid(request("read", p + "/displays", NONE).data().getAsJsonArray().get(0));
        String t = p + "/templates/" + uuid(request("create", p + "/templates", json("{\"templatePrefix\":\"Frame\"}")).object());
        String s = p + "/screens/" + uuid(request("read", p + "/screens", NONE).data().getAsJsonArray().get(0));
        // These updates set up state for the reopen checks and do not assert their status.
        request("update", d, json("{\"columns\":10}"));
        request("update", t, json("{\"name\":\"Header\",\"top\":1}"));
        // The screen refers to its template by name, here the one renamed to Header.
        request("update", s, json("{\"title\":\"Overview\",\"template\":\"Header\"}"));
        String label = s + "/tiles/" + uuid(tile(s, "Lbl", 0, 0, "Label")) + "/properties";
        String button = s + "/tiles/" + uuid(tile(s, "Btn", 2, 0, "Button")) + "/properties";
        String gauge = s + "/tiles/" + uuid(tile(s, "Gauge", 3, 3, "Gauge")) + "/properties";
        tile(t, "Logo", 0, 0, "Label");
        request("create", p + "/variables", json("{\"dataType\":\"STRING\",\"name\":\"Operator\"}"));
        request("update", label + "/" + byName(request("read", label, NONE).data().getAsJsonArray(), "text"), json("{\"value\":\"Hello\"}"));
        String action = button + "/" + byName(request("read", button, NONE).data().getAsJsonArray(), "action");
        request("update", action, json("{\"value\":\"navigate\"}"));
        request("update", action + "/properties/" + byName(request("read", action + "/properties", NONE).data().getAsJsonArray(), "target"), json("{\"value\":\"1\"}"));
        String rows = gauge + "/" + byName(request("read", gauge, NONE).data().getAsJsonArray(), "ranges") + "/properties";
        // Defaults Range_1 and Range_2 plus the added Range_3, then the first row is deleted,
        // which leaves Range_2 and Range_3.
        request("create", rows, json("{\"index\":2}"));
        request("delete", rows + "/" + uuid(request("read", rows, NONE).data().getAsJsonArray().get(0)), null);
        // Save must come before close, or the edits would not reach the files read back below.
        assertEquals(200, request("save", p, null).status());
        assertEquals(200, request("close", p, null).status());

        JsonObject path = new JsonObject();
        path.addProperty("path", dir.resolve("Kept").toString());
        // Re-adding from the folder restores the same uuids, so the paths built before the close
        // still resolve.
        assertEquals(200, request("add", "projects", path).status());
        assertEquals(10, request("read", d, NONE).object().get("columns").getAsInt());
        assertEquals(1, request("read", t, NONE).object().get("top").getAsInt());
        assertEquals("Overview", request("read", s, NONE).object().get("title").getAsString());
        // The screen holds its three tiles, and the template keeps its Logo.
        assertEquals(3, request("read", s + "/tiles", NONE).data().getAsJsonArray().size());
        assertEquals(1, request("read", t + "/tiles", NONE).data().getAsJsonArray().size());
        assertTrue(request("read", p + "/variables", NONE).data().toString().contains("\"Operator\""));
        JsonArray labelProperties = request("read", label, NONE).data().getAsJsonArray();
        assertEquals("Hello", request("read", label + "/" + byName(labelProperties, "text"), NONE).object().get("value").getAsString());
        // Properties left at their defaults are not stored; they come back at their own index.
        assertEquals(2, request("read", label + "/" + byName(labelProperties, "fontSize"), NONE).object().get("index").getAsInt());
        assertEquals(4, request("read", label + "/" + byName(labelProperties, "variable"), NONE).object().get("index").getAsInt());
        assertEquals("navigate", request("read", action, NONE).object().get("value").getAsString());
        assertEquals("1", request("read", action + "/properties/" + byName(request("read", action + "/properties", NONE).data().getAsJsonArray(), "target"), NONE).object().get("value").getAsString());
        JsonArray kept = request("read", rows, NONE).data().getAsJsonArray();
        assertEquals(2, kept.size());
        // Row order and names survive the reopen: Range_2, then Range_3.
        assertEquals("Range_2", kept.get(0).getAsJsonObject().get("name").getAsString());
        assertEquals("Range_3", kept.get(1).getAsJsonObject().get("name").getAsString());
    }

    /**
     * Asserts 200 and returns the reply object, which carries the uuid and the placed row and
     * column.
     */
    private static JsonObject tile(String container, String prefix, int row, int column, String definition) throws Exception {
        JsonObject data = new JsonObject();
        data.addProperty("namePrefix", prefix);
        data.addProperty("row", row);
        data.addProperty("column", column);
        data.addProperty("tileDefinition", definition);
        Reply reply = request("create", container + "/tiles", data);
        assertEquals(200, reply.status());
        return reply.object();
    }

    /** Whether the problems report a tile type mismatch, read until they do as expected (the validation runs in its own thread). */
    private static boolean reportsTypeProblem(String project, boolean expected) throws Exception {
        // Starting at the opposite of expected makes the loop read at least once.
        boolean reported = !expected;
        // At most 100 reads, 50 ms apart after the first, so about 5 s in all. The last reading is
        // returned even if it never matched, and the caller's assertion then fails.
        for (int i = 0; i < 100 && reported != expected; i++) {
            Thread.sleep(i == 0 ? 0 : 50);
            reported = request("read", project + "/problems", NONE).data().toString().contains("incompatibleTileDataType");
        }
        return reported;
    }

    /**
     * Takes the uuid of a read element or a reply object.
     */
    private static String uuid(JsonElement item) {
        return item.getAsJsonObject().get("uuid").getAsString();
    }

    private static String uuidOf(String resource) {
        // Last path segment, so ".../screens/abc" gives "abc".
        return resource.substring(resource.lastIndexOf('/') + 1);
    }

    private static String byName(JsonArray items, String name) {
        // First exact, case-sensitive match wins; a miss throws AssertionError with the whole list
        // in the message.
        for (JsonElement item : items) {
            if (item.getAsJsonObject().get("name").getAsString().equals(name)) {
                return uuid(item);
            }
        }
        throw new AssertionError("no " + name + " in " + items);
    }
}
