/*
 * Tests PureConfig, which reads a settings file from the directory named by the
 * bons_and_furious.configDir property. Also tests PureMixinPlugin, which allows a mixin only when
 * its config key is on, no system property turns it off, and its required mod is loaded.
 */
package bons.pure.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraftforge.fml.loading.LoadingModList;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PureConfigTest {
    private static final String MIXIN = "bons.furious.mixin.frame_pacing.MinecraftFramePacingMixin";

    @TempDir
    Path dir;

    /**
     * The directory property must be set before reload, since reload is the call that reads the
     * file.
     */
    private void config(String text) throws Exception {
        Files.writeString(dir.resolve(PureConfig.FILE), text);
        System.setProperty("bons_and_furious.configDir", dir.toString());
        PureConfig.reload();
    }

    @AfterEach
    void clear() {
        System.clearProperty("bons_and_furious.configDir");
        System.clearProperty("bons_and_furious.framePacing");
        LoadingModList.standIn(null);
        PureConfig.reload();
    }

    @Test
    void valuesAreClampedAndFallBackToTheDefault() throws Exception {
        config("high=500\nlow=-3\nword=many\nratio=2.5\n");
        // Trace: 500 is clamped to the max of 200 and -3 is raised to the min of 1. The non-number
        // "many" and a missing key both fall back to 10. 2.5 lies in range and is kept, and "word"
        // falls back to 100.0.
        assertEquals(200, PureConfig.intValue("high", 10, 1, 200));
        assertEquals(1, PureConfig.intValue("low", 10, 1, 200));
        assertEquals(10, PureConfig.intValue("word", 10, 1, 200));
        assertEquals(10, PureConfig.intValue("absent", 10, 1, 200));
        assertEquals(2.5, PureConfig.doubleValue("ratio", 100.0, 1.0, 1000.0));
        assertEquals(100.0, PureConfig.doubleValue("word", 100.0, 1.0, 1000.0));
    }

    @Test
    void pluginAppliesAMixinOnlyWhenItsKeyFlagAndModAreOn() throws Exception {
        config("");
        PureMixinPlugin plugin = new PureMixinPlugin();
        LoadingModList.standIn(List.of("minecraft"));
        // With an empty config and minecraft loaded the frame pacing mixin applies; a mixin name
        // the plugin doesn't know is refused.
        assertTrue(plugin.shouldApplyMixin("net.minecraft.client.Minecraft", MIXIN));
        assertFalse(plugin.shouldApplyMixin("net.minecraft.client.Minecraft", "bons.furious.mixin.none.NoRowMixin"));

        // The property set to false turns the mixin off although the config leaves it on.
        System.setProperty("bons_and_furious.framePacing", "false");
        assertFalse(plugin.shouldApplyMixin("net.minecraft.client.Minecraft", MIXIN));
        System.clearProperty("bons_and_furious.framePacing");

        // A mod list without minecraft refuses the mixin.
        LoadingModList.standIn(List.of("forge"));
        assertFalse(plugin.shouldApplyMixin("net.minecraft.client.Minecraft", MIXIN));

        // The config key set to false turns both the key check and the mixin off.
        config("frame_pacing=false\n");
        LoadingModList.standIn(List.of("minecraft"));
        assertFalse(PureConfig.isEnabled("frame_pacing"));
        assertFalse(plugin.shouldApplyMixin("net.minecraft.client.Minecraft", MIXIN));
    }
}
