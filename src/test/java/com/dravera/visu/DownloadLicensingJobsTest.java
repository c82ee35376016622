/*
 * Tests device downloads and licensing requests. A @BeforeAll setup starts DeviceServer on a
 * daemon thread with two free localhost ports and a temporary store, and waits until both ports
 * accept connections. It then builds one project shared by every test: two screens, a template,
 * four tiles and two variables. Download tests create a download resource, send device addresses
 * as JSON and watch Backend.PUSHES through pushes and awaitPush. Licensing tests compare price
 * lines with the tile.json files under runtime/tiles, and check that refused credit requests leave
 * the ledger and the project unchanged.
 */
package com.dravera.visu;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dravera.visu.common.utils.CryptoKeys;
import com.dravera.visu.common.utils.RsaSignatures;
import com.dravera.visu.logic.servers.Backend;
import com.dravera.visu.tools.DeviceServer;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static com.dravera.visu.logic.servers.Backend.json;
import static com.dravera.visu.logic.servers.Backend.request;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Downloads to a device, against the device stand-in started here on free localhost ports, and
 * the licensing jobs behind the refusing dongle stand-in.
 */
class DownloadLicensingJobsTest {

    /** Pause of the device after each progress push, so a cancel lands mid-download. */
    private static final String STEP_MS = "100";

    private static Path store;
    private static int httpPort;
    private static int wsPort;
    private static String project;
    private static String screen1;
    private static String screen2;
    private static String template;

    private static int freePort() throws IOException {
        // Binding port 0 makes the OS pick an unused port, which is returned after the socket
        // closes.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static void awaitListening(int port) throws InterruptedException {
        // Tries to connect every 100 ms for up to 20 seconds; a successful connection is closed at
        // once and ends the wait.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("device stand-in not listening on " + port);
    }

    @BeforeAll
    static void startDeviceAndProject() throws Exception {
        store = Files.createTempDirectory("device-store");
        httpPort = freePort();
        wsPort = freePort();
        // The property is set before the device thread starts, so the pause is in place from the
        // first download.
        System.setProperty("device.stepMs", STEP_MS);
        Thread device = new Thread(() -> {
            try {
                DeviceServer.main(new String[] {Integer.toString(httpPort), Integer.toString(wsPort), store.toString()});
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, "device stand-in");
        // As a daemon thread, the server does not keep the JVM alive after the tests finish.
        device.setDaemon(true);
        device.start();
        awaitListening(httpPort);
        awaitListening(wsPort);

        project = Backend.createProject("Downloaded", true).get("uuid").getAsString();
        // The new project's first listed screen is taken as screen1.
        screen1 = request("read", "projects/" + project + "/screens", json("{}")).data().getAsJsonArray()
                .get(0).getAsJsonObject().get("uuid").getAsString();
        // A second screen is created from Template_1, giving two screens for the SCREEN licence
        // line.
        screen2 = request("create", "projects/" + project + "/screens", json("{\"pagePrefix\":\"Page\",\"template\":\"Template_1\"}"))
                .object().get("uuid").getAsString();
        template = request("read", "projects/" + project + "/templates", json("{}")).data().getAsJsonArray()
                .get(0).getAsJsonObject().get("uuid").getAsString();
        // Two Labels in rows 0 and 1 on screen1, a Button on screen2 and a Gauge on the template
        // give the counts Label 2, Button 1, Gauge 1 that the licence test expects.
        tile(screen1, "screens", "Label", 0);
        tile(screen1, "screens", "Label", 1);
        tile(screen2, "screens", "Button", 0);
        tile(template, "templates", "Gauge", 0);
        // These two variables are the count of 2 that the uploaded licence must report.
        for (String fqn : new String[] {"Main.counter", "Main.start"}) {
            assertEquals(200, request("create", "projects/" + project + "/variables", data("fqn", fqn)).status());
        }
    }

    private static void tile(String container, String kind, String type, int row) throws Exception {
        // Each tile goes into column 0 of the given row, under the container's tiles path for
        // screens or templates.
        JsonObject data = data("tileDefinition", type);
        data.addProperty("namePrefix", type);
        data.addProperty("row", row);
        data.addProperty("column", 0);
        assertEquals(200, request("create", "projects/" + project + "/" + kind + "/" + container + "/tiles", data).status());
    }

    private static JsonObject data(String key, String value) {
        JsonObject data = new JsonObject();
        data.addProperty(key, value);
        return data;
    }

    /** The device address as the GUI sends it. */
    private static JsonObject device(String ip, int websocketPort, Integer http) {
        JsonObject data = data("ip", ip);
        data.addProperty("websocketPort", websocketPort);
        // The http port is left out for reattach requests, and for the update that must fail with
        // 400.
        if (http != null) {
            data.addProperty("httpPort", http);
        }
        return data;
    }

    private static String newDownload() throws Exception {
        Backend.Reply reply = request("create", "projects/" + project + "/downloads", json("{}"));
        assertEquals(200, reply.status());
        // The returned path is also the resource that this download's pushes carry in their
        // header.
        return "projects/" + project + "/downloads/" + reply.object().get("uuid").getAsString();
    }

    /** The pushes broadcast so far on resource. */
    private static List<JsonObject> pushes(String resource) {
        // Each raw push is parsed again on every call, and only those whose header.resource equals
        // the path are kept.
        return Backend.PUSHES.stream().map(p -> JsonParser.parseString(p).getAsJsonObject())
                .filter(p -> resource.equals(p.getAsJsonObject("header").get("resource").getAsString()))
                .collect(Collectors.toList());
    }

    /** Waits (bounded) for a push on resource that matches. */
    private static JsonObject awaitPush(String resource, Predicate<JsonObject> match) throws InterruptedException {
        // Polls every 50 ms for up to 30 seconds; on timeout, the error lists the pushes seen on
        // that resource.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            for (JsonObject push : pushes(resource)) {
                if (match.test(push)) {
                    return push;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no matching push on " + resource + ": " + pushes(resource));
    }

    private static int progress(JsonObject push) {
        JsonElement data = push.get("data");
        // Gives -1 when a push has no progress field, so a check for progress >= 0 also requires
        // the field to be present.
        return data != null && data.isJsonObject() && data.getAsJsonObject().has("progress")
                ? data.getAsJsonObject().get("progress").getAsInt() : -1;
    }

    private static int status(JsonObject push) {
        return push.getAsJsonObject("header").get("status").getAsInt();
    }

    @Test
    void uploadSendsTheSignedUnlicensedProjectAndRelaysTheDeviceProgress() throws Exception {
        String download = newDownload();
        // Two downloads get different UUIDs and so different resource paths.
        assertNotEquals(download, newDownload());
        assertEquals(200, request("update", download, device("localhost", wsPort, httpPort)).status());
        awaitPush(download, p -> progress(p) == 100);
        // Every push must have status 200 and carry a progress value.
        assertTrue(pushes(download).stream().allMatch(p -> status(p) == 200 && progress(p) >= 0));

        // What the device unpacked from the uploaded zip.
        File root = store.resolve(download.substring(download.lastIndexOf('/') + 1)).toFile();
        JsonObject license = JsonParser.parseString(Files.readString(root.toPath().resolve("project.license"))).getAsJsonObject();
        assertEquals("UNLICENSED", license.get("license").getAsString());
        assertEquals(project, license.get("uuid").getAsString());
        assertEquals("Downloaded", license.get("project").getAsString());
        assertEquals(2, license.get("variables").getAsInt());
        JsonObject file = JsonParser.parseString(Files.readString(root.toPath().resolve("project.vprg"))).getAsJsonObject();
        assertEquals(project, file.get("uuid").getAsString());
        assertTrue(file.get("lastDownloadDate").getAsLong() > 0);
        for (String part : new String[] {"project.vprg2", "pages/" + screen1, "pages/" + screen2, "templates/" + template}) {
            assertTrue(new File(root, part).isFile(), part);
        }
        // The variables folder holds exactly one file, even though the project has two variables.
        assertEquals(1, new File(root, "variables").list().length);
        assertTrue(Files.readString(root.toPath().resolve("pages/" + screen1)).contains("\"tileType\":\"Label\""));

        // project.manifest signs every other file, manifest.manifest signs project.manifest.
        Set<File> content;
        try (Stream<Path> files = Files.walk(root.toPath())) {
            // Manifest files are left out because they are the signatures, not the signed content.
            content = files.filter(Files::isRegularFile).map(Path::toFile)
                    .filter(f -> !f.getName().endsWith(".manifest")).collect(Collectors.toSet());
        }
        assertTrue(content.stream().anyMatch(f -> f.getParentFile().getName().equals("languages")));
        assertTrue(RsaSignatures.verifySignatures(CryptoKeys.getPublicKey(), root, new File(root, "project.manifest"), content));
        // project.manifest holds exactly one line for each content file.
        assertEquals(content.size(), Files.readAllLines(root.toPath().resolve("project.manifest")).size());
        assertTrue(RsaSignatures.verifySignatures(CryptoKeys.getPublicKey(), root, new File(root, "manifest.manifest"),
                new HashSet<>(List.of(new File(root, "project.manifest")))));
    }

    @Test
    void reattachRelaysTheRunningDownloadAndCancelStopsIt() throws Exception {
        String download = newDownload();
        assertEquals(200, request("update", download, device("127.0.0.1", wsPort, httpPort)).status());
        awaitPush(download, p -> progress(p) >= 0);
        // Reading with the device address and no http port reattaches to the running download.
        assertEquals(200, request("read", download, device("127.0.0.1", wsPort, null)).status());

        assertEquals(200, request("delete", download, null).status());
        // The one-second pause lets pushes already in flight arrive before the count is taken.
        Thread.sleep(1000);
        int afterCancel = pushes(download).size();
        // Ten steps of 100 ms, so one more second with no new push, show the download has stopped.
        Thread.sleep(10 * Long.parseLong(STEP_MS));
        assertEquals(afterCancel, pushes(download).size());
        // No push may report 100, so the cancel took effect before the download finished.
        assertTrue(pushes(download).stream().allMatch(p -> progress(p) < 100));
    }

    @Test
    void noDeviceOrABadAddressIsReportedToTheGui() throws Exception {
        String download = newDownload();
        // Two fresh ports where nothing listens, so the download cannot reach any device.
        assertEquals(200, request("update", download, device("127.0.0.1", freePort(), freePort())).status());
        awaitPush(download, p -> status(p) == 453);
        assertTrue(pushes(download).stream().allMatch(p -> status(p) == 453));

        // The ip must be a bare host; the URI is checked before anything is zipped or sent.
        String other = newDownload();
        // The space makes the host invalid, and both update and read are rejected with 450.
        assertEquals(450, request("update", other, device("local host", wsPort, httpPort)).status());
        assertEquals(450, request("read", other, device("local host", wsPort, null)).status());
        // An update without an http port is rejected with 400.
        assertEquals(400, request("update", other, device("127.0.0.1", wsPort, null)).status());
        assertEquals(400, request("delete", "projects/" + project + "/downloads/nodownload", null).status());
        assertEquals(400, request("create", "projects/noproject/downloads", json("{}")).status());
        Thread.sleep(500);
        // The rejected requests pushed nothing on the second download.
        assertTrue(pushes(other).isEmpty());
    }

    @Test
    void creditRequestsAreRefusedAndTheProjectStaysUnlicensed() throws Exception {
        Backend.Reply accounts = request("read", "licensing/wibuaccounts", json("{}"));
        assertEquals(200, accounts.status());
        assertEquals(0, accounts.data().getAsJsonArray().size());
        // The number of ledger entries before the requests, compared again afterwards.
        int movements = request("read", "licensing/history", json("{}")).object().getAsJsonArray("ledgerEntries").size();

        String units = "projects/" + project + "/licenseunits";
        // A request for 5 units is answered with 482; a request for 0 units or with a blank
        // account name is answered with 480.
        assertEquals(482, request("update", units, json("{\"wibuAccountName\":\"3-1234567\",\"units\":5}")).status());
        assertEquals(480, request("update", units, json("{\"wibuAccountName\":\"3-1234567\",\"units\":0}")).status());
        assertEquals(480, request("update", units, json("{\"wibuAccountName\":\" \",\"units\":5}")).status());

        Backend.Reply history = request("read", "licensing/history", json("{}"));
        assertEquals(200, history.status());
        // The refused requests added no ledger entry.
        assertEquals(movements, history.object().getAsJsonArray("ledgerEntries").size());
        Backend.Reply read = request("read", "projects/" + project, projectLocation());
        assertEquals(200, read.status());
        assertEquals(0, read.object().get("pasUnits").getAsLong());
        assertFalse(read.object().get("isLicensed").getAsBoolean());
    }

    @Test
    void priceListAndMaterialLinesGiveEachTileTypesUnits() throws Exception {
        Map<String, Integer> units = new HashMap<>();
        // The path is relative to the working directory; each subfolder's tile.json gives its tile
        // type and its units.
        try (Stream<Path> tiles = Files.list(Path.of("runtime/tiles"))) {
            for (Path tile : tiles.filter(Files::isDirectory).collect(Collectors.toList())) {
                JsonObject definition = JsonParser.parseString(Files.readString(tile.resolve("tile.json"))).getAsJsonObject();
                units.put(definition.get("tileType").getAsString(), definition.get("pasUnits").getAsInt());
            }
        }
        Map<String, JsonObject> prices = lines(request("read", "licensing/pricelist", json("{}")));
        // One price line per tile type, plus one SCREEN line.
        assertEquals(units.size() + 1, prices.size());
        units.forEach((type, cost) -> assertEquals(cost, prices.get(type).get("cost").getAsInt(), type));
        assertEquals(10, prices.get("SCREEN").get("cost").getAsInt());
        // The price list reports a count of 0 on every line.
        assertTrue(prices.values().stream().allMatch(line -> line.get("count").getAsInt() == 0));
        // A sub-path below the price list is rejected with 400.
        assertEquals(400, request("read", "licensing/pricelist/x", json("{}")).status());

        // Tiles on screens and templates count together; only screens count as screens.
        Map<String, JsonObject> lines = lines(request("read", "projects/" + project + "/licenses", json("{}")));
        assertEquals(Map.of("Label", 2, "Button", 1, "Gauge", 1, "SCREEN", 2), lines.entrySet().stream()
                .collect(Collectors.toMap(Map.Entry::getKey, e -> e.getValue().get("count").getAsInt())));
        lines.forEach((name, line) -> assertEquals(prices.get(name).get("cost"), line.get("cost"), name));
        // With Label, Button and Gauge units of 1, 2 and 3, this would be 2·1 + 2 + 3 + 2·10 = 27.
        int cost = 2 * units.get("Label") + units.get("Button") + units.get("Gauge") + 2 * 10;
        assertEquals(cost, request("read", "projects/" + project, projectLocation()).object().get("licenceCost").getAsInt());
    }

    /** Lines by tile type, the screen line as SCREEN. */
    private static Map<String, JsonObject> lines(Backend.Reply reply) {
        assertEquals(200, reply.status());
        Map<String, JsonObject> lines = new HashMap<>();
        for (JsonElement element : reply.data().getAsJsonArray()) {
            JsonObject line = element.getAsJsonObject();
            // Lines of item type SCREEN are keyed as SCREEN and all others by name, so a later
            // line with the same name replaces an earlier one.
            lines.put(line.get("itemType").getAsString().equals("SCREEN") ? "SCREEN" : line.get("name").getAsString(), line);
        }
        return lines;
    }

    private static JsonObject projectLocation() throws Exception {
        // The project location is taken from the recent-projects entry with this project's UUID,
        // because reading a project needs it.
        for (JsonElement entry : request("read", "mru", json("{}")).data().getAsJsonArray()) {
            if (entry.getAsJsonObject().get("uuid").getAsString().equals(project)) {
                return data("projectLocation", entry.getAsJsonObject().get("projectLocation").getAsString());
            }
        }
        throw new AssertionError("project not in the recent-projects list");
    }

    @Test
    void serverLicensingFileIsExportedAndImported(@TempDir Path dir) throws Exception {
        // Two files are used to check that each path keeps its own contents.
        String first = dir.resolve("server.lic").toString();
        String second = dir.resolve("other.lic").toString();
        JsonObject export = data("path", first);
        // A non-ASCII character and no trailing newline; the import below answers with a newline
        // at the end.
        export.addProperty("fileContents", "server=one\nunits=ü");
        assertEquals(200, request("export", "serverlicensing", export).status());
        export.addProperty("path", second);
        export.addProperty("fileContents", "b");
        assertEquals(200, request("export", "serverlicensing", export).status());

        Backend.Reply read = request("import", "serverlicensing", data("path", first));
        assertEquals(200, read.status());
        assertEquals("server=one\nunits=ü\n", read.data().getAsString());
        assertEquals("b\n", request("import", "serverlicensing", data("path", second)).data().getAsString());

        // A missing file and a relative path both answer status 0.
        assertEquals(0, request("import", "serverlicensing", data("path", dir.resolve("none.lic").toString())).status());
        assertEquals(0, request("import", "serverlicensing", data("path", "server.lic")).status());
        export.addProperty("path", "relative.lic");
        assertEquals(0, request("export", "serverlicensing", export).status());
        // The relative export wrote no file in the working directory.
        assertFalse(new File("relative.lic").exists());
        // An export without fileContents is rejected with 400.
        assertEquals(400, request("export", "serverlicensing", data("path", dir.resolve("x.lic").toString())).status());
    }
}
