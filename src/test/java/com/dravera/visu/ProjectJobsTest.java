/*
 * Drives the backend's project jobs through Backend.request with a verb, a resource path and a
 * JSON body, then checks the reply's status and data and the files each job leaves on disk.
 * Projects come from Backend.createProject, and their folders are found again only through the
 * recent-projects list, so folder works only for a project that has already been created or
 * opened. The helpers build request bodies and read replies. Each test works on projects whose
 * names no other test uses, so tests sharing one backend do not collide in the recent list or in a
 * shared parent folder.
 */
package com.dravera.visu;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.junit.jupiter.api.Test;

import com.dravera.visu.logic.servers.Backend;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import static com.dravera.visu.logic.servers.Backend.json;
import static com.dravera.visu.logic.servers.Backend.request;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Project jobs: create, open, read with licence figures, settings, save, save as, close, refresh
 * from the linked project, the recent-projects list, the sample project, and the checks the GUI
 * makes before creating or saving.
 */
class ProjectJobsTest {

    /**
     * Absolute path of the linked control project. The project's variables.dvf is compared byte
     * for byte with its fqvnexport.zip, and it serves as the accepted case for controlproject
     * validation.
     */
    private static final String LINKED = Path.of("src/test/resources/linked").toAbsolutePath().toString();

    /** Opens the project in folder dir; returns the reply. */
    private static Backend.Reply open(Path dir) throws Exception {
        // Opening a folder is an "add" on the projects collection. When the folder holds a
        // project, the tests expect status 200, with reply.object() carrying the project's JSON.
        JsonObject data = new JsonObject();
        data.addProperty("path", dir.toString());
        return request("add", "projects", data);
    }

    /** The recent-projects entry of the project uuid, or null. */
    private static JsonObject recent(String uuid) throws Exception {
        // Reads the whole list with an empty body and scans it in order. The status assertion
        // fails the calling test here if the list cannot be read.
        Backend.Reply mru = request("read", "mru", json("{}"));
        assertEquals(200, mru.status());
        for (JsonElement entry : mru.data().getAsJsonArray()) {
            if (entry.getAsJsonObject().get("uuid").getAsString().equals(uuid)) {
                return entry.getAsJsonObject();
            }
        }
        // No entry matched. Callers such as folder then fail with a NullPointerException rather
        // than an assertion.
        return null;
    }

    /** The folder of the project uuid, as the recent-projects list records it. */
    private static Path folder(String uuid) throws Exception {
        // The recorded projectLocation is the project folder itself, not its parent: callers
        // resolve project.vprg directly under it and use resolveSibling to reach neighbouring
        // projects.
        return Path.of(recent(uuid).get("projectLocation").getAsString());
    }

    /**
     * Builds a body of one or two string properties. Passing key2 as null leaves out the second
     * pair, so data("path", p, null, null) gives {"path": p}.
     */
    private static JsonObject data(String key1, String value1, String key2, String value2) {
        JsonObject data = new JsonObject();
        data.addProperty(key1, value1);
        if (key2 != null) {
            data.addProperty(key2, value2);
        }
        return data;
    }

    @Test
    void createdProjectFolderHoldsTheProjectAndOpensAgain() throws Exception {
        // The second argument true links the control project, which is why SYNCED is expected here
        // and variables.dvf must equal the linked export further down.
        JsonObject created = Backend.createProject("Created", true);
        assertEquals("SYNCED", created.get("linkedProjectStatus").getAsString());
        String uuid = created.get("uuid").getAsString();
        Path dir = folder(uuid);
        for (String file : new String[] {"project.vprg", "users.txt", "variables.dvf", "resources"}) {
            assertTrue(Files.exists(dir.resolve(file)), file);
        }
        JsonObject file = JsonParser.parseString(Files.readString(dir.resolve("project.vprg"))).getAsJsonObject();
        assertEquals(3, file.get("projectVersion").getAsInt());
        assertEquals(uuid, file.get("uuid").getAsString());
        assertEquals("test project", file.get("description").getAsString());
        int stubs = 0;
        for (var child : file.getAsJsonObject("children").entrySet()) {
            JsonObject element = child.getValue().getAsJsonObject();
            // Only children carrying a path count as stubs, so the count of three below rises if
            // another stub kind is added.
            if (element.has("path")) {
                // Pages, templates and the variables container are stubs; their JSON is a file of its own.
                stubs++;
                // substring(1) drops the first character of the stored path so that it resolves
                // under dir instead of being taken as an absolute path.
                assertTrue(Files.isRegularFile(dir.resolve(element.get("path").getAsString().substring(1))));
            }
        }
        assertEquals(3, stubs);
        assertEquals(1, dir.resolve("languages").toFile().list().length);
        assertArrayEquals(Files.readAllBytes(Path.of(LINKED, "fqvnexport.zip")), Files.readAllBytes(dir.resolve("variables.dvf")));

        // The update sends only the changed field. The reopen below must report the new
        // description, which shows the change was kept.
        assertEquals(200, request("update", "projects/" + uuid, data("description", "changed", null, null)).status());
        Backend.Reply reopened = open(dir);
        assertEquals(200, reopened.status());
        assertEquals(uuid, reopened.object().get("uuid").getAsString());
        assertEquals("changed", reopened.object().get("description").getAsString());
        assertEquals("SYNCED", reopened.object().get("linkedProjectStatus").getAsString());
        // Reopening must not add pages: the folder still holds the single page made at creation.
        assertEquals(1, dir.resolve("pages").toFile().list().length);
        assertEquals("NOT_CONFIGURED", Backend.createProject("NoLink", false).get("linkedProjectStatus").getAsString());
    }

    @Test
    void createRejectsAMissingFieldAndATakenFolder() throws Exception {
        String uuid = Backend.createProject("Taken", false).get("uuid").getAsString();
        JsonObject data = json("{\"pagePrefix\":\"Page\",\"screenResolution\":\"800x480\",\"columns\":4,\"rows\":3,"
                + "\"deviceType\":\"PMI v512\",\"templatePrefix\":\"Template\",\"selectedStyle\":\"default\",\"description\":\"\"}");
        data.addProperty("name", "Taken");
        data.addProperty("projectLocation", folder(uuid).toString());
        // linkedProject is absent here, so the body is refused as incomplete with 400. Once it is
        // added, even empty, the refusal becomes 401 because the folder belongs to "Taken".
        assertEquals(400, request("create", "projects", data).status());
        data.addProperty("linkedProject", "");
        assertEquals(401, request("create", "projects", data).status());
    }

    @Test
    void recentProjectsListCreatedAndOpenedProjects() throws Exception {
        String first = Backend.createProject("First", false).get("uuid").getAsString();
        String second = Backend.createProject("Second", false).get("uuid").getAsString();
        assertEquals("First", recent(first).get("name").getAsString());
        long secondUsed = recent(second).get("lastUsedDate").getAsLong();
        assertEquals(200, open(folder(first)).status());
        // Compared with >= because both opens may fall within the same clock tick.
        assertTrue(recent(first).get("lastUsedDate").getAsLong() >= secondUsed);
        assertEquals("Second", recent(second).get("name").getAsString());
    }

    @Test
    void readProjectOpensItWithLicenceFiguresAndNoLicence() throws Exception {
        String uuid = Backend.createProject("Priced", false).get("uuid").getAsString();
        Path dir = folder(uuid);
        Backend.Reply reply = request("read", "projects/" + uuid, data("projectLocation", dir.toString(), null, null));
        assertEquals(200, reply.status());
        assertEquals(uuid, reply.object().get("uuid").getAsString());
        assertEquals(0, reply.object().get("pasUnits").getAsLong());
        // One page, no tiles.
        assertEquals(10, reply.object().get("licenceCost").getAsInt());
        assertFalse(reply.object().get("isLicensed").getAsBoolean());
        // A projectLocation that does not exist is refused with 403, even though the uuid is that
        // of a created project.
        assertEquals(403, request("read", "projects/" + uuid,
                data("projectLocation", dir.resolveSibling("missing").toString(), null, null)).status());
    }

    @Test
    void settingsChangeIsKeptAndLinksTheControlProject() throws Exception {
        String uuid = Backend.createProject("Settings", false).get("uuid").getAsString();
        Path dir = folder(uuid);
        Backend.Reply reply = request("update", "projects/" + uuid,
                json("{\"customerName\":\"ACME\",\"projectLoginTimeout\":15,\"linkedProject\":" + new JsonPrimitive(LINKED) + "}"));
        assertEquals(200, reply.status());
        assertEquals("SYNCED", reply.object().get("linkedProjectStatus").getAsString());
        assertTrue(Files.isRegularFile(dir.resolve("variables.dvf")));
        // A name containing a slash and a non-numeric timeout are both refused with 400 before
        // anything is changed.
        assertEquals(400, request("update", "projects/" + uuid, data("name", "a/b", null, null)).status());
        assertEquals(400, request("update", "projects/" + uuid, json("{\"projectLoginTimeout\":\"soon\"}")).status());
        assertEquals(200, request("update", "projects/" + uuid, data("name", "Renamed", null, null)).status());
        // A rename also updates the name recorded in the recent-projects list.
        assertEquals("Renamed", recent(uuid).get("name").getAsString());

        JsonObject reopened = open(dir).object();
        assertEquals("Renamed", reopened.get("name").getAsString());
        assertEquals("ACME", reopened.get("customerName").getAsString());
        assertEquals(15, reopened.get("projectLoginTimeout").getAsInt());
        assertEquals(LINKED, reopened.get("linkedProject").getAsString());
    }

    @Test
    void saveAsCopiesTheOpenProjectToANewOne() throws Exception {
        String uuid = Backend.createProject("Source", true).get("uuid").getAsString();
        Path dir = folder(uuid);
        // saveas without a name is refused with 400.
        assertEquals(400, request("saveas", "projects/" + uuid, data("path", dir.getParent().toString(), null, null)).status());
        Backend.Reply copy = request("saveas", "projects/" + uuid, data("path", dir.getParent().toString(), "name", "Copy"));
        assertEquals(200, copy.status());
        String copyUuid = copy.object().get("uuid").getAsString();
        assertNotEquals(uuid, copyUuid);
        assertEquals("Copy", copy.object().get("name").getAsString());
        // The copy gets a folder named after the new name, beside the source, and its own uuid.
        // Both projects then open separately.
        Path copyDir = dir.resolveSibling("Copy");
        assertEquals(copyDir, folder(copyUuid));
        assertTrue(Files.isRegularFile(copyDir.resolve("variables.dvf")));
        assertEquals(uuid, open(dir).object().get("uuid").getAsString());
        assertEquals(copyUuid, open(copyDir).object().get("uuid").getAsString());

        assertEquals(200, request("close", "projects/" + copyUuid, null).status());
        // Once the copy is closed, saveas from it is refused, and the check below confirms no
        // folder was made.
        assertEquals(400, request("saveas", "projects/" + copyUuid, data("path", dir.getParent().toString(), "name", "Copy2")).status());
        assertFalse(Files.exists(dir.resolveSibling("Copy2")));
    }

    @Test
    void saveAndCloseActOnTheOpenProject() throws Exception {
        String uuid = Backend.createProject("Closing", false).get("uuid").getAsString();
        assertEquals(200, request("save", "projects/" + uuid, null).status());
        assertEquals(200, request("close", "projects/" + uuid, null).status());
        Backend.Reply afterClose = request("save", "projects/" + uuid, null);
        // After close, save on that uuid yields status 0 and no data, not an error status.
        assertEquals(0, afterClose.status());
        assertTrue(afterClose.data() == null || afterClose.data().isJsonNull());
    }

    @Test
    void refreshCopiesTheLinkedExportAgain() throws Exception {
        String uuid = Backend.createProject("Refreshed", true).get("uuid").getAsString();
        Path dir = folder(uuid);
        File stale = dir.resolve("variables.dvf").toFile();
        // Overwrites variables.dvf with a minimal export whose content differs from the linked
        // one, so opening must report UPDATE and refresh must restore the linked bytes.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(stale))) {
            zip.putNextEntry(new ZipEntry("fqvnexport.json"));
            zip.write("{\"servers\":{},\"devices\":[],\"visugraph\":[]}".getBytes());
        }
        assertEquals("UPDATE", open(dir).object().get("linkedProjectStatus").getAsString());
        Backend.Reply reply = request("refresh", "projects/" + uuid, null);
        assertEquals(200, reply.status());
        assertEquals("SYNCED", reply.object().get("linkedProjectStatus").getAsString());
        assertArrayEquals(Files.readAllBytes(Path.of(LINKED, "fqvnexport.zip")), Files.readAllBytes(stale.toPath()));

        String unlinked = Backend.createProject("Unlinked", false).get("uuid").getAsString();
        // A project with no linked project cannot refresh and reports FAILED instead of an error
        // status.
        assertEquals("FAILED", request("refresh", "projects/" + unlinked, null).object().get("linkedProjectStatus").getAsString());
    }

    @Test
    void olderProjectIsBackedUpAndOpensWithItsUsersFileKept() throws Exception {
        String uuid = Backend.createProject("Older", false).get("uuid").getAsString();
        Path dir = folder(uuid);
        Path file = dir.resolve("project.vprg");
        JsonObject project = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        // Lowering projectVersion to 2 makes the project read as older. users.txt is given
        // unparseable content to check that opening leaves it as it is.
        project.addProperty("projectVersion", 2);
        Files.writeString(file, project.toString());
        Files.writeString(dir.resolve("users.txt"), "[{");

        assertEquals(200, open(dir).status());
        assertEquals("[{", Files.readString(dir.resolve("users.txt")));
        assertEquals(200, request("create", "projects/" + uuid + "/users", json("{\"name\":\"alice\",\"accessLevel\":1,\"password\":\"pw\"}")).status());
        assertEquals(200, request("save", "projects/" + uuid, null).status());
        // Only the save rewrites users.txt, now holding the user added after opening.
        assertTrue(Files.readString(dir.resolve("users.txt")).contains("alice"));
        // Exactly one backup zip is expected. Its entries are prefixed with the project folder
        // name, e.g. "Older/pages/<page file>".
        File[] backups = dir.resolve("backups").toFile().listFiles();
        assertEquals(1, backups.length);
        Set<String> entries = new HashSet<>();
        try (ZipFile zip = new ZipFile(backups[0])) {
            zip.stream().forEach(entry -> entries.add(entry.getName()));
        }
        String page = dir.resolve("pages").toFile().list()[0];
        assertTrue(entries.contains("Older/pages/" + page), entries.toString());
    }

    @Test
    void sampleProjectIsCopiedAndOpened() throws Exception {
        Path target = Files.createTempDirectory("visu-sample");
        JsonObject data = data("projectLocation", target.toString(), null, null);
        Backend.Reply first = request("read", "sampleproject/Demo", data);
        assertEquals(200, first.status());
        assertEquals("Demo", first.object().get("name").getAsString());
        assertTrue(Files.isRegularFile(target.resolve("Demo/project.vprg")));
        // Reading the same sample into the same target again does not overwrite Demo: it copies to
        // the next free name, Demo1.
        assertEquals(200, request("read", "sampleproject/Demo", data).status());
        assertTrue(Files.isRegularFile(target.resolve("Demo1/project.vprg")));
        // An unknown sample name is answered with status 492.
        assertEquals(492, request("read", "sampleproject/Nosuch", data).status());
    }

    @Test
    void checksBeforeCreatingOrSaving() throws Exception {
        Path dir = folder(Backend.createProject("Checked", false).get("uuid").getAsString());
        String parent = dir.getParent().toString();
        // An absolute existing folder passes. A relative path gets 406, and a body without
        // "directory" gets 400.
        assertEquals(200, request("validate", "directory", data("directory", parent, null, null)).status());
        assertEquals(406, request("validate", "directory", data("directory", "relative/dir", null, null)).status());
        assertEquals(400, request("validate", "directory", json("{}")).status());

        // projectdirectory answers 405 when a folder named after the project already exists there,
        // while saveasdirectory answers 401 for the same case.
        assertEquals(405, request("validate", "projectdirectory", data("projectDirectory", parent, "projectName", "Checked")).status());
        assertEquals(200, request("validate", "projectdirectory", data("projectDirectory", parent, "projectName", "Other")).status());
        assertEquals(406, request("validate", "projectdirectory", data("projectDirectory", "relative", "projectName", "Other")).status());

        assertEquals(401, request("validate", "saveasdirectory", data("projectDirectory", parent, "projectName", "Checked")).status());
        assertEquals(200, request("validate", "saveasdirectory", data("projectDirectory", parent, "projectName", "Other")).status());

        assertEquals(200, request("validate", "controlproject", data("path", LINKED, null, null)).status());
        assertEquals(406, request("validate", "controlproject", data("path", parent, null, null)).status());

        // With Checked and Checked1 both taken, the suggested name skips to Checked2. For a free
        // prefix the first suggestion is Other1, so numbering starts at 1.
        Files.createDirectory(dir.resolveSibling("Checked1"));
        Backend.Reply name = request("read", "projectname", data("namePrefix", "Checked", "projectDirectory", parent));
        assertEquals("Checked2", name.data().getAsString());
        assertEquals("Other1", request("read", "projectname", data("namePrefix", "Other", "projectDirectory", parent)).data().getAsString());
        // Without projectDirectory the name cannot be checked, and the request is refused with
        // 400.
        assertEquals(400, request("read", "projectname", data("namePrefix", "Other", null, null)).status());
    }
}
