/*
 * Drives the resource jobs of one shared project through Backend.request, the verb, path and JSON
 * calls the GUI sends, and checks status codes, reply bodies and the files left on disk.
 * createProject runs once and fills the static fields that every test reads. Each test calls p()
 * first, so the project is open again even if another class opened its own in between. The helpers
 * build request bodies, find uuids by name in read replies, create tiles and set their properties,
 * and write small images with ImageIO. get starts the program's HTTP server lazily on its first
 * call and fetches raw bytes from it.
 */
package com.dravera.visu;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dravera.visu.logic.servers.Backend;
import com.dravera.visu.logic.servers.runnables.HttpServerRunner;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static com.dravera.visu.logic.servers.Backend.json;
import static com.dravera.visu.logic.servers.Backend.request;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Resource jobs: the project's languages (read, image, delete, export and import of translations),
 * the strings the GUI loads over HTTP, images (import, read, rename, delete, download) and the
 * clipboard (copy, cut, paste, state). The clipboard is the system one, so these tests run under Xvfb.
 */
class ResourceJobsTest {

    /**
     * Uuid from Backend.createProject. It is used in every resource path, and also as an id that
     * names no language, image or tile, which is why requests that put it in that place expect
     * 400.
     */
    private static String project;
    /**
     * Folder of the project file; p() reopens the project from it, and the tests look into its
     * languages and resources subfolders.
     */
    private static Path dir;
    /**
     * Scratch folder for files the tests write: exports, generated images and broken translation
     * files.
     */
    private static Path files;
    /**
     * Stays 0 until get starts the HTTP server, then holds the port the server bound; it is read
     * and written only under the class lock.
     */
    private static int httpPort;

    @BeforeAll
    static void createProject() throws Exception {
        // The second argument is passed as false here; only the uuid of the reply is kept.
        project = Backend.createProject("Resources", false).get("uuid").getAsString();
        // Relies on the project just created being the controller's current one, so its file name
        // gives the project folder.
        dir = Path.of(Backend.controller().getCurrentProject().getProject().getFileName());
        files = Files.createTempDirectory("resource-jobs");
    }

    /** Opens this class's project (again), as the GUI does; other classes open their own. */
    private static String p() throws Exception {
        // The "add" request is sent on every call, so it must also answer 200 when the project is
        // already open.
        JsonObject data = new JsonObject();
        data.addProperty("path", dir.toString());
        assertEquals(200, request("add", "projects", data).status());
        return "projects/" + project;
    }

    /**
     * Chooses the JSON form from the runtime type: a String or Boolean becomes a primitive, and
     * anything else is cast to JsonElement, so a number passed here would throw
     * ClassCastException.
     */
    private static JsonObject data(String key, Object value) {
        JsonObject data = new JsonObject();
        if (value instanceof String) {
            data.addProperty(key, (String) value);
        } else if (value instanceof Boolean) {
            data.addProperty(key, (Boolean) value);
        } else {
            data.add(key, (JsonElement) value);
        }
        return data;
    }

    /**
     * Keeps argument order; used for the "uuids" lists of copy and cut and the "paths" list of
     * image import.
     */
    private static JsonArray array(String... values) {
        JsonArray array = new JsonArray();
        for (String value : values) {
            array.add(value);
        }
        return array;
    }

    /**
     * With test true the import is a test run, which the assertions show replies 200 and reports
     * its result in the body instead of adding a language.
     */
    private static JsonObject importData(Path file, boolean test, String locale, String name) {
        JsonObject data = data("path", file.toString());
        data.addProperty("performTest", test);
        data.addProperty("locale", locale);
        data.addProperty("name", name);
        return data;
    }

    /** The uuid of the element named name in a read reply's array. */
    private static String uuid(JsonElement array, String name) {
        // Linear scan with an exact, case-sensitive match, so with duplicate names the first one
        // wins.
        for (JsonElement e : array.getAsJsonArray()) {
            if (e.getAsJsonObject().get("name").getAsString().equals(name)) {
                return e.getAsJsonObject().get("uuid").getAsString();
            }
        }
        // Throwing AssertionError makes a lookup miss fail the test with the whole array in the
        // message.
        throw new AssertionError(name + " not in " + array);
    }

    private static List<String> names(String resource) throws Exception {
        // An empty object as the body reads the whole list; the status is asserted before the
        // names are taken in reply order.
        Backend.Reply reply = request("read", resource, json("{}"));
        assertEquals(200, reply.status());
        List<String> names = new ArrayList<>();
        reply.data().getAsJsonArray().forEach(e -> names.add(e.getAsJsonObject().get("name").getAsString()));
        return names;
    }

    private static String firstScreen(String p) throws Exception {
        // Takes element 0 of the screens list, so it relies on a new project already having at
        // least one screen.
        return request("read", p + "/screens", json("{}")).data().getAsJsonArray().get(0).getAsJsonObject().get("uuid").getAsString();
    }

    /** Creates a tile on the container path (…/screens/<s> or …/templates/<t>); returns its path. */
    private static String tile(String container, String definition, int row) throws Exception {
        // Column is always 0 and the name prefix equals the definition, for example "Label" for a
        // Label tile.
        JsonObject data = json("{\"column\":0}");
        data.addProperty("namePrefix", definition);
        data.addProperty("row", row);
        data.addProperty("tileDefinition", definition);
        Backend.Reply reply = request("create", container + "/tiles", data);
        assertEquals(200, reply.status());
        return container + "/tiles/" + reply.object().get("uuid").getAsString();
    }

    private static void setProperty(String tile, String name, String value, String valueType) throws Exception {
        // Resolves the property uuid by its name first, then sends value and valueType together,
        // for example "text" with "CONSTANT" or "image" with "IMAGE".
        String property = uuid(request("read", tile + "/properties", json("{}")).data(), name);
        JsonObject data = data("value", value);
        data.addProperty("valueType", valueType);
        assertEquals(200, request("update", tile + "/properties/" + property, data).status());
    }

    private static Path image(String name, int width, int height) throws Exception {
        // The image is written into the scratch folder under the given name; the import later
        // copies it into the project.
        Path file = files.resolve(name);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // The format is the text after the last dot, so "flag.png" is written as png and
        // "photo.jpg" as jpg. A new TYPE_INT_RGB image has all pixels zero, which is black.
        ImageIO.write(image, name.substring(name.lastIndexOf('.') + 1), file.toFile());
        return file;
    }

    /** GET on the program's own HTTP server (HttpServerRunner, started once on a free port). */
    private static byte[] get(String path) throws Exception {
        // Locking the class makes concurrent callers start the server at most once.
        synchronized (ResourceJobsTest.class) {
            if (httpPort == 0) {
                // Port 0 lets the OS pick a free port; the bound port is read from the connector
                // afterwards.
                Server server = new Server(0);
                Object lock = new Object();
                // Holding lock before starting the thread means a notify from the runner cannot
                // arrive before wait releases the lock; wait gives up after 30 s either way.
                synchronized (lock) {
                    Thread thread = new Thread(new HttpServerRunner(Backend.controller(), server, lock), "HTTP Server");
                    // A daemon thread does not keep the JVM alive once the tests end.
                    thread.setDaemon(true);
                    thread.start();
                    lock.wait(30000);
                }
                httpPort = server.getConnectors()[0].getLocalPort();
            }
        }
        // The image download passes an absolute file path after "/images/", so path may contain a
        // whole file-system path.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + httpPort + path).openConnection();
        // A non-200 answer fails here with the requested path as the message.
        assertEquals(200, connection.getResponseCode(), path);
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    void languageExportImportsBackAndLanguagesAreReadUpdatedAndDeleted() throws Exception {
        String p = p();
        String label = tile(p + "/screens/" + firstScreen(p), "Label", 0);
        // The value holds '=', ':', spaces and non-ASCII letters, so the export check below shows
        // they are written as-is in UTF-8.
        setProperty(label, "text", "Grüße = ok: ja", "CONSTANT");
        // A new project has exactly one language: locale en-GB, named English.
        JsonArray languages = request("read", p + "/languages", json("{}")).data().getAsJsonArray();
        assertEquals(1, languages.size());
        assertEquals("en-GB", languages.get(0).getAsJsonObject().get("locale").getAsString());
        String english = uuid(languages, "English");

        Path exported = files.resolve("english.txt");
        assertEquals(200, request("export", p + "/languages/" + english, data("path", exported.toString())).status());
        String text = Files.readString(exported, StandardCharsets.UTF_8);
        assertTrue(text.startsWith("LANGUAGE_CODE=en-GB"), text);
        assertTrue(text.contains(".text=Grüße = ok: ja"), text);

        // A test run takes code and name from the file; every key of the export is known.
        Backend.Reply test = request("import", p + "/languages", importData(exported, true, "de-DE", "Deutsch"));
        assertEquals(200, test.status());
        assertEquals(0, test.object().get("errorCode").getAsInt());
        assertEquals("English", test.object().get("languageName").getAsString());
        assertTrue(test.object().get("languageAlreadyExists").getAsBoolean());
        // Unlike the test run, the real import takes the locale and name from the request, so the
        // new language is named Deutsch.
        Backend.Reply imported = request("import", p + "/languages", importData(exported, false, "de-DE", "Deutsch"));
        assertEquals(200, imported.status());
        assertFalse(imported.object().has("logFilePath"), "no missing or unused keys, so no import log");
        // Order matters: the project language comes first and the imported one is appended.
        assertEquals(List.of("English", "Deutsch"), names(p + "/languages"));
        String german = uuid(request("read", p + "/languages", json("{}")).data(), "Deutsch");
        Path germanFile = files.resolve("deutsch.txt");
        assertEquals(200, request("export", p + "/languages/" + german, data("path", germanFile.toString())).status());
        // Both exports are compared as sorted lines, so the key order in the file does not matter.
        // Only the code line and the "=English" name value are expected to differ.
        assertEquals(text.replace("en-GB", "de-DE").replace("=English", "=Deutsch").lines().sorted().toList(),
                Files.readString(germanFile, StandardCharsets.UTF_8).lines().sorted().toList());
        // The locale given must have a culture file.
        assertEquals(483, request("import", p + "/languages", importData(exported, false, "xx-XX", "Klingon")).status());

        // A language's image is in use until the language is gone.
        String flag = uuid(request("create", p + "/images", data("paths", array(image("flag.png", 30, 20).toString()))).data(), "flag.png");
        // A language refers to its image by file name, not by uuid.
        Backend.Reply updated = request("update", p + "/languages/" + german, data("image", "flag.png"));
        assertEquals(200, updated.status());
        assertEquals("flag.png", updated.object().get("image").getAsString());
        // Deleting an image that the German language still uses is refused.
        assertEquals(400, request("delete", p + "/images/" + flag, null).status());
        assertEquals(400, request("delete", p + "/languages/" + english, null).status(), "the project language stays");
        assertEquals(400, request("delete", p + "/languages/" + project, null).status());
        // Deleting the German language also removes its file, languages/<uuid>.properties, as
        // checked below.
        assertEquals(200, request("delete", p + "/languages/" + german, null).status());
        assertEquals(List.of("English"), names(p + "/languages"));
        assertFalse(Files.exists(dir.resolve("languages").resolve(german + ".properties")));
        // With the language gone, the image is no longer in use and can be deleted.
        assertEquals(200, request("delete", p + "/images/" + flag, null).status());
    }

    @Test
    void translationFileErrorsAnswerTheirCodes() throws Exception {
        String p = p();
        String english = uuid(request("read", p + "/languages", json("{}")).data(), "English");
        // An unknown language id is refused before anything is written.
        assertEquals(400, request("export", p + "/languages/" + project, data("path", files.resolve("x.txt").toString())).status());
        // The "no" subfolder does not exist, and the export answers 485 for it.
        assertEquals(485, request("export", p + "/languages/" + english, data("path", files.resolve("no/x.txt").toString())).status());

        // This file has code and name lines but only an unknown key, foo.
        Path noStrings = Files.writeString(files.resolve("nostrings.txt"), "LANGUAGE_CODE=de-DE\nLANGUAGE_NAME=X\nfoo=bar\n");
        // 0xE4 starts a three-byte UTF-8 sequence that never continues, so the file is not valid
        // UTF-8.
        Path notUtf8 = Files.write(files.resolve("latin1.txt"), new byte[] {'a', '=', (byte) 0xE4});
        // codes[i] is the answer expected for inputs[i]: the file that does not exist, then the
        // non-UTF-8 file, then the file with no known key.
        int[] codes = {486, 487, 485};
        Path[] inputs = {files.resolve("missing.txt"), notUtf8, noStrings};
        for (int i = 0; i < inputs.length; i++) {
            // Each input is sent twice. The test run puts the code into errorCode with status 200,
            // and the real import answers the same code as its HTTP status.
            Backend.Reply test = request("import", p + "/languages", importData(inputs[i], true, "de-DE", "X"));
            assertEquals(200, test.status(), "a test run answers 200 and reports the error");
            assertEquals(codes[i], test.object().get("errorCode").getAsInt(), inputs[i].toString());
            assertEquals(codes[i], request("import", p + "/languages", importData(inputs[i], false, "de-DE", "X")).status());
        }
        // None of the failed imports added a language.
        assertEquals(List.of("English"), names(p + "/languages"));
    }

    @Test
    void toolAndProjectStringsAreServedOverHttp() throws Exception {
        // Reopening keeps this project loaded, so the project strings below come from it.
        p();
        // The first get starts the HTTP server. Under /locales/TL the last segment is a locale.
        JsonObject tool = JsonParser.parseString(new String(get("/locales/TL/en-GB"), StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals("Label", tool.getAsJsonObject("tiles").getAsJsonObject("Label").get("title").getAsString());
        JsonObject german = JsonParser.parseString(new String(get("/locales/TL/de-DE"), StandardCharsets.UTF_8)).getAsJsonObject();
        assertNotEquals(tool, german);
        // Under /locales/PL the last segment is the language name, here English, not its locale.
        JsonObject strings = JsonParser.parseString(new String(get("/locales/PL/English"), StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals("Cancel", strings.getAsJsonObject("system").get("cancel").getAsString());
    }

    @Test
    void imagesAreImportedScaledRenamedDeletedAndDownloaded() throws Exception {
        String p = p();
        // An SVG carrying a DOCTYPE line is one of the accepted image inputs.
        Path svg = Files.writeString(files.resolve("star.svg"),
                "<!DOCTYPE svg PUBLIC \"-//W3C//DTD SVG 1.1//EN\" \"http://www.w3.org/Graphics/SVG/1.1/DTD/svg11.dtd\">"
                + "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"10\" height=\"10\"><circle cx=\"5\" cy=\"5\" r=\"4\"/></svg>");
        // The .png name is given to plain text, and notes.txt is never created, so two of the six
        // paths fail.
        Path fake = Files.writeString(files.resolve("fake.png"), "not an image");
        Backend.Reply created = request("create", p + "/images", data("paths", array(image("red.png", 64, 48).toString(),
                image("photo.jpg", 120, 80).toString(), svg.toString(), image("big.png", 2500, 1500).toString(), fake.toString(),
                files.resolve("notes.txt").toString())));
        // A partial failure answers 462, and the data still lists the four images that were
        // imported.
        assertEquals(462, created.status(), "two of six are no images");
        assertEquals(4, created.data().getAsJsonArray().size());
        Path resources = dir.resolve("resources");
        // 2500x1500 is 3,750,000 pixels, above 1920*1080 = 2,073,600, so the stored file must be
        // scaled down.
        BufferedImage big = ImageIO.read(resources.resolve("big.png").toFile());
        assertTrue(big.getWidth() * big.getHeight() <= 1920 * 1080, big.getWidth() + "x" + big.getHeight());
        // The 5:3 ratio must be kept within 0.01. For example, 1800x1080 would pass both checks.
        assertEquals(2500.0 / 1500, (double) big.getWidth() / big.getHeight(), 0.01);
        List<String> read = names(p + "/images");
        // containsAll rather than equality, because the shared project can hold images from other
        // tests.
        assertTrue(read.containsAll(List.of("red.png", "photo.jpg", "star.svg", "big.png")), read.toString());
        // This snapshot's uuids stay valid after the rename below, because a rename keeps the
        // uuid.
        JsonElement images = request("read", p + "/images", json("{}")).data();

        String photo = uuid(images, "photo.jpg");
        // A rename also renames the file in the resources folder.
        assertEquals(200, request("update", p + "/images/" + photo, data("name", "holiday.jpg")).status());
        assertTrue(Files.exists(resources.resolve("holiday.jpg")));
        // The name of another image is refused with 401.
        assertEquals(401, request("update", p + "/images/" + photo, data("name", "red.png")).status());
        assertEquals(400, request("update", p + "/images/" + project, data("name", "x.png")).status());
        // A name that leaves the resources folder is refused with 400.
        assertEquals(400, request("update", p + "/images/" + photo, data("name", "../out.png")).status());
        // A name inside folders that do not exist answers 460.
        assertEquals(460, request("update", p + "/images/" + photo, data("name", "no/such/folder.png")).status());
        // The download over HTTP must give the same bytes as the renamed file.
        assertArrayEquals(Files.readAllBytes(resources.resolve("holiday.jpg")), get("/images/" + resources.resolve("holiday.jpg")));

        // The Label goes to row 3 so that it does not land on the rows used by the other tests.
        setProperty(tile(p + "/screens/" + firstScreen(p), "Label", 3), "image", "star.svg", "IMAGE");
        assertEquals(400, request("delete", p + "/images/" + uuid(images, "star.svg"), null).status(), "a tile uses it");
        // The delete also removes the file from disk.
        assertEquals(200, request("delete", p + "/images/" + uuid(images, "red.png"), null).status());
        assertFalse(Files.exists(resources.resolve("red.png")));
        assertEquals(400, request("delete", p + "/images/" + project, null).status());
        assertFalse(names(p + "/images").contains("red.png"));
    }

    @Test
    void copiedAndCutElementsPasteBackAndStayAfterReopening() throws Exception {
        String p = p();
        String first = p + "/screens/" + firstScreen(p);
        // Two Labels on rows 1 and 2 of the first screen, which are copied below.
        String one = tile(first, "Label", 1);
        String two = tile(first, "Label", 2);
        setProperty(one, "text", "copied text", "CONSTANT");
        JsonObject page = json("{\"pagePrefix\":\"Page\",\"template\":\"Template_1\"}");
        // A second screen built on Template_1 is the paste target.
        String second = p + "/screens/" + request("create", p + "/screens", page).object().get("uuid").getAsString();
        String template = uuid(request("read", p + "/templates", json("{}")).data(), "Template_1");
        // Both variables use the prefix "clip". After the copy they come back as Copy_clip_1 and
        // Copy_clip_2.
        String var1 = request("create", p + "/variables", data("namePrefix", "clip")).object().get("uuid").getAsString();
        String var2 = request("create", p + "/variables", data("namePrefix", "clip")).object().get("uuid").getAsString();
        JsonObject prefix = data("copyOfPrefix", "Copy_");
        // The tile uuid is the last path segment; copy and cut take bare uuids, not paths.
        String tileOne = one.substring(one.lastIndexOf('/') + 1);
        String tileTwo = two.substring(two.lastIndexOf('/') + 1);

        // Copy and cut are sent to the project path, with the elements given by uuid.
        assertEquals(200, request("copy", p, data("uuids", array(tileOne, tileTwo))).status());
        // The first state reports what the clipboard holds, here TILE.
        JsonObject state = request("read", "states", json("{}")).data().getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("TILE", state.get("paste").getAsString());
        assertEquals(state, request("read", "states/" + state.get("uuid").getAsString(), json("{}")).object());
        // The paste answers the new uuids in its data, one per copied tile.
        Backend.Reply pasted = request("paste", second + "/tiles", prefix);
        assertEquals(200, pasted.status());
        assertEquals(2, pasted.data().getAsJsonArray().size());
        String copy = second + "/tiles/" + pasted.data().getAsJsonArray().get(0).getAsString();
        // Element 0 of the copy's properties is read as the Label's text, which the copy must
        // carry over.
        assertEquals("copied text", request("read", copy + "/properties", json("{}")).data().getAsJsonArray().get(0)
                .getAsJsonObject().get("value").getAsString());
        int before = names(first + "/tiles").size();
        // The clipboard survives a paste, so the same tiles paste again into the screen they came
        // from.
        assertEquals(200, request("paste", first + "/tiles", prefix).status());
        List<String> firstTiles = names(first + "/tiles");
        assertEquals(before + 2, firstTiles.size());
        // The first screen now holds both originals and their copies, so copied names must have
        // been changed to stay distinct.
        assertEquals(firstTiles.size(), firstTiles.stream().distinct().count(), "pasted names are made unique");
        assertEquals(200, request("paste", p + "/templates/" + template + "/tiles", prefix).status());
        // Pasting tiles into variables is refused with 350.
        assertEquals(350, request("paste", p + "/variables", prefix).status(), "variables hold no tiles");

        assertEquals(200, request("cut", p, data("uuids", array(tileTwo))).status());
        // A cut removes the tile from its screen right away, before any paste.
        assertFalse(request("read", first + "/tiles", json("{}")).data().toString().contains(tileTwo));
        // The second screen now holds three tiles: the two copies and the cut tileTwo.
        assertEquals(200, request("paste", second + "/tiles", prefix).status());

        int screens = names(p + "/screens").size();
        // Screens are copied by their bare uuids, taken from the last path segment.
        assertEquals(200, request("copy", p, data("uuids", array(first.substring(first.lastIndexOf('/') + 1),
                second.substring(second.lastIndexOf('/') + 1)))).status());
        assertEquals(2, request("paste", p + "/screens", prefix).data().getAsJsonArray().size());
        assertEquals(200, request("copy", p, data("uuids", array(template))).status());
        assertEquals(200, request("paste", p + "/templates", prefix).status());
        // After this copy the clipboard holds variables; the failed requests below must leave it
        // so.
        assertEquals(200, request("copy", p, data("uuids", array(var1, var2))).status());
        assertEquals(200, request("paste", p + "/variables", prefix).status());
        // An unknown id fails the copy and leaves the clipboard as it was.
        assertEquals(400, request("copy", p, data("uuids", array(tileOne, project))).status());
        assertEquals(400, request("cut", p, data("uuids", array(project))).status());
        // The kind is still VISU_VARIABLE from the last successful copy.
        assertEquals("VISU_VARIABLE", request("read", "states", json("{}")).data().getAsJsonArray().get(0)
                .getAsJsonObject().get("paste").getAsString());

        // Reopening reloads the project from disk, and the old paths stay valid because uuids are
        // kept.
        p();
        assertEquals(screens + 2, names(p + "/screens").size());
        // A pasted copy takes the prefix in front of the old name, so Template_1 becomes
        // Copy_Template_1.
        assertTrue(names(p + "/templates").contains("Copy_Template_1"));
        assertTrue(names(p + "/variables").containsAll(List.of("Copy_clip_1", "Copy_clip_2")));
        assertEquals(3, names(second + "/tiles").size());

        // The Gauge gives a table property, "ranges", whose entries can be copied.
        String gauge = tile(second, "Gauge", 3);
        String ranges = gauge + "/properties/" + uuid(request("read", gauge + "/properties", json("{}")).data(), "ranges");
        JsonArray entries = request("read", ranges + "/properties", json("{}")).data().getAsJsonArray();
        String entry = entries.get(0).getAsJsonObject().get("uuid").getAsString();
        assertEquals(200, request("copy", p, data("uuids", array(entry))).status());
        assertEquals("LIST_PROPERTY", request("read", "states", json("{}")).data().getAsJsonArray().get(0)
                .getAsJsonObject().get("paste").getAsString());
        // The paste filter admits no list properties.
        assertEquals(350, request("paste", ranges + "/properties", data("copyOfPrefix", "Copy_")).status());
    }
}
