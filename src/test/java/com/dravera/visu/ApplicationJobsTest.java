package com.dravera.visu;

import org.junit.jupiter.api.Test;

import com.dravera.visu.logic.servers.Backend;

import static com.dravera.visu.logic.servers.Backend.request;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Application jobs: build information, tool settings, locales, logs, help and readme.
 */
class ApplicationJobsTest {

    @Test
    void readBuildInfoAnswersTheConfiguredBuild() throws Exception {
        Backend.Reply reply = request("read", "buildinfo", Backend.json("{}"));
        assertEquals(200, reply.status());
        assertEquals("0.1.0", reply.object().get("buildVersion").getAsString());
    }
}
