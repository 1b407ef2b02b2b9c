/*
 * Loads a test guard table before each test, and afterwards restores the real table and the
 * default mod list. Between the two, it checks Guards.decide and Guards.matchedBuild against mod
 * lists carrying given versions.
 */
package bons.furious.guard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import net.minecraftforge.fml.loading.LoadingModList;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GuardsTest {
    @BeforeEach
    void table() {
        Guards.load("/bons/furious/guard/guards-test.tsv");
    }

    @AfterEach
    void restore() {
        LoadingModList.standIn(null);
        Guards.load(Guards.TABLE);
    }

    @Test
    void decideNamesWhyAKeyStandsAside() {
        // Which state each key yields depends on the rows of guards-test.tsv: test_key stands
        // aside as ABSENT without testmod, and applies with testmod at 2.8.1.
        LoadingModList.standIn(List.of("minecraft"));
        assertEquals(Guards.State.ABSENT, Guards.decide("test_key").state());
        LoadingModList.standIn(List.of("testmod@2.8.1"));
        assertEquals(Guards.State.APPLY, Guards.decide("test_key").state());
        assertEquals(Guards.State.OFF, Guards.decide("test_off_key").state());
        assertEquals(Guards.State.UNKNOWN, Guards.decide("no_such_key").state());
    }

    @Test
    void matchedBuildIsEmptyForThePrimaryTheLabelForAnotherAndNullForNone() {
        // For test_build_key, 2.8.4 matches the primary build, 3.0.1 matches another build
        // labelled by mod and version, and 2.9.0 matches none, which decide reports as UNMATCHED.
        LoadingModList.standIn(List.of("testmod@2.8.4"));
        assertEquals("", Guards.matchedBuild("test_build_key"));
        LoadingModList.standIn(List.of("testmod@3.0.1"));
        assertEquals("testmod 3.0.1", Guards.matchedBuild("test_build_key"));
        LoadingModList.standIn(List.of("testmod@2.9.0"));
        assertNull(Guards.matchedBuild("test_build_key"));
        assertEquals(Guards.State.UNMATCHED, Guards.decide("test_build_key").state());
    }
}
