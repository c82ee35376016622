/*
 * Sends application-level jobs through Backend.request, which takes an action, a resource path and
 * JSON data, and checks each Reply's status and data. Tests that change shared state restore it in
 * finally blocks: the tool locale is set back, the log handler is removed and the HTTP server is
 * stopped. One test starts HttpServerRunner on an OS-chosen port and reads /websocket over HTTP.
 * The readme test finds the viewer process it launched among the running processes and destroys
 * it.
 */
package com.dravera.visu;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.Test;

import com.dravera.visu.common.constants.ApplicationPaths;
import com.dravera.visu.common.constants.ConfigFileConstants;
import com.dravera.visu.common.constants.PortConfig;
import com.dravera.visu.common.utils.LocaleManager;
import com.dravera.visu.logic.servers.Backend;
import com.dravera.visu.logic.servers.runnables.HttpServerRunner;
import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import static com.dravera.visu.logic.servers.Backend.json;
import static com.dravera.visu.logic.servers.Backend.request;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Application jobs: build information, tool settings, locales, logs, help and readme.
 */
class ApplicationJobsTest {

    @Test
    void readToolLibraryAnswersTheLibraryFolder() throws Exception {
        Backend.Reply reply = request("read", "toollibrary", json("{}"));
        assertEquals(200, reply.status());
        // The reply data is a folder path, which must contain the default tile graphics folder.
        assertTrue(new File(reply.data().getAsString(), "Default Graphics for Tiles").isDirectory());
    }

    @Test
    void updateToolLocaleIsKeptInTheLocaleFile() throws Exception {
        // The current locale is saved so the finally block can restore it for later tests.
        String before = request("read", "toollocale", json("{}")).data().getAsString();
        try {
            assertEquals(200, request("update", "toollocale", json("{\"toolLocale\":\"de-DE\"}")).status());
            assertEquals("de-DE", request("read", "toollocale", json("{}")).data().getAsString());
            // The locale file keeps the setting as a key=value line.
            assertTrue(Files.readAllLines(Path.of(ApplicationPaths.getLocaleFilePath())).contains("locale=de-DE"));
            // Without the locale the request does not parse.
            assertEquals(400, request("update", "toollocale", json("{}")).status());
            // The rejected update leaves the earlier value in place.
            assertEquals("de-DE", request("read", "toollocale", json("{}")).data().getAsString());
        } finally {
            request("update", "toollocale", json("{\"toolLocale\":\"" + before + "\"}"));
        }
    }

    @Test
    void languageListsNameTheShippedLocales() throws Exception {
        // The kendo cultures come in folder order.
        JsonArray cultures = request("read", "locales", json("{}")).data().getAsJsonArray();
        assertEquals(2, cultures.size());
        assertTrue(cultures.contains(new JsonPrimitive("de-DE")) && cultures.contains(new JsonPrimitive("en-GB")));

        JsonArray languages = request("read", "toolavailablelanguages", json("{}")).data().getAsJsonArray();
        assertEquals(2, languages.size());
        assertTrue(languages.contains(json("{\"country\":\"Deutschland\",\"localeCode\":\"de-DE\",\"langName\":\"Deutsch\"}")));
        // JsonArray.contains compares by JSON equality, so the field order in these objects does
        // not matter.
        assertTrue(languages.contains(json("{\"country\":\"United Kingdom\",\"localeCode\":\"en-GB\",\"langName\":\"English\"}")));

        // The tool languages are language-only locales; de and en are answered as de-DE and en-GB.
        JsonArray locales = request("read", "countrylocales", json("{}")).data().getAsJsonArray();
        // Checked by index, so the order is part of what is asserted.
        assertEquals(json("{\"code\":\"de-DE\",\"lang\":\"Deutsch\"}"), locales.get(0));
        assertEquals(json("{\"code\":\"en-GB\",\"lang\":\"English\"}"), locales.get(1));
    }

    @Test
    void readResourcePackLogAnswersTheLogFile() throws Exception {
        Backend.Reply reply = request("read", "resourcepacklog", json("{}"));
        assertEquals(200, reply.status());
        // The reply carries the contents of rpl.bin as a string, not its path.
        assertEquals(Files.readString(Path.of(ConfigFileConstants.getResourcePackLogLocation(), "rpl.bin")),
                reply.data().getAsString());
    }

    @Test
    void logMessageLogsAtTheGivenLevel() throws Exception {
        // A thread-safe list, since records are published on whichever thread does the logging.
        List<LogRecord> records = new CopyOnWriteArrayList<>();
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                records.add(record);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        // Only records logged through the global logger reach this handler.
        Logger.getGlobal().addHandler(handler);
        try {
            assertEquals(200, request("log", "log", json("{\"level\":\"warning\",\"message\":\"frontend says hello\"}")).status());
            assertTrue(records.stream().anyMatch(r -> r.getLevel() == Level.WARNING && r.getMessage().equals("frontend says hello")));
            // An unknown level fails the command; a missing message does not parse.
            assertEquals(400, request("log", "log", json("{\"level\":\"loud\",\"message\":\"not logged\"}")).status());
            // The rejected level produces no record.
            assertTrue(records.stream().noneMatch(r -> r.getMessage().equals("not logged")));
            assertEquals(400, request("log", "log", json("{\"level\":\"info\"}")).status());
        } finally {
            Logger.getGlobal().removeHandler(handler);
        }
    }

    @Test
    void websocketPathAnswersTheWebsocketPort() throws Exception {
        // Port 0 lets the OS choose a free port, which is read back from the connector below.
        Server server = new Server(0);
        Object lock = new Object();
        Thread thread = new Thread(new HttpServerRunner(Backend.controller(), server, lock));
        // Holding the monitor while the thread starts means a notify on lock cannot run until wait
        // releases it; wait returns after at most 30 seconds either way.
        synchronized (lock) {
            thread.start();
            lock.wait(30000);
        }
        try {
            URL url = new URL("http://localhost:" + server.getConnectors()[0].getLocalPort() + "/websocket");
            try (InputStream in = url.openStream()) {
                // The body is trimmed and compared with the configured websocket port as a decimal
                // string.
                assertEquals(Integer.toString(PortConfig.getWebsocketPort()), new String(in.readAllBytes(), StandardCharsets.UTF_8).trim());
            }
        } finally {
            server.stop();
        }
    }

    @Test
    void showHelpRunsTheHelpLauncher() throws Exception {
        assertEquals(200, request("show", "help", json("{\"helpSection\":12}")).status());
        // Without a help section the request does not parse.
        assertEquals(400, request("show", "help", json("{}")).status());
    }

    @Test
    void showReadmeOpensTheReadmeInAViewer() throws Exception {
        // Null data is accepted for this job.
        assertEquals(200, request("show", "readme", null).status());
        // The canonical path is used because process arguments are matched as plain text.
        String readme = new File(ConfigFileConstants.getReadmeLocation(), "readme_" + LocaleManager.getLocale() + ".pdf").getCanonicalPath();
        // Close the viewer it opened.
        boolean found = false;
        // Polls up to 100 times at 100 ms, so about 10 seconds.
        for (int i = 0; i < 100 && !found; i++) {
            Thread.sleep(100);
            for (ProcessHandle p : ProcessHandle.allProcesses().toList()) {
                // Processes whose arguments the OS does not expose give an empty array and never
                // match.
                if (String.join(" ", p.info().arguments().orElse(new String[0])).contains(readme)) {
                    found = true;
                    p.destroy();
                }
            }
        }
        assertTrue(found, "no viewer for " + readme);
    }
}
