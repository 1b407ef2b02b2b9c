/*
 * Checks that CucumberTagFiles remembers a failed read of cucumber-tags.json in a temporary config
 * directory, and drops that memory once the file is rewritten or forget() is called.
 */
package bons.furious.patch.cucumber_coo49;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CucumberTagFilesTest {
    @TempDir
    Path config;

    @BeforeEach
    void configDir() {
        System.setProperty("bons_and_furious.configDir", config.toString());
        // Clearing remembered state before each test keeps the tests independent of the order they
        // run in.
        CucumberTagFiles.forget();
    }

    @AfterEach
    void clear() {
        System.clearProperty("bons_and_furious.configDir");
        CucumberTagFiles.forget();
    }

    @Test
    void aFailedReadIsRememberedUntilTheFileChanges() throws Exception {
        Path file = Files.writeString(config.resolve("cucumber-tags.json"), "{ broken");
        assertFalse(CucumberTagFiles.knownFailure());
        CucumberTagFiles.readFailed();
        assertTrue(CucumberTagFiles.knownFailure());
        // Rewriting with longer content makes the remembered failure stale, so knownFailure
        // answers false without another readFailed call.
        Files.writeString(file, "{ broken, and longer");
        assertFalse(CucumberTagFiles.knownFailure(), "the file changed");
        CucumberTagFiles.readFailed();
        CucumberTagFiles.forget();
        assertFalse(CucumberTagFiles.knownFailure(), "a reload forgets");
    }

    @Test
    void aMissingFileOrAFailureWithoutALookupIsNotRemembered() {
        // readFailed before any knownFailure lookup records nothing.
        CucumberTagFiles.readFailed();
        assertFalse(CucumberTagFiles.knownFailure());
        // A lookup has now happened, but with no cucumber-tags.json in the directory there is
        // still nothing to remember.
        CucumberTagFiles.readFailed();
        assertFalse(CucumberTagFiles.knownFailure(), "no file");
    }
}
