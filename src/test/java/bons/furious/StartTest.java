/*
 * Runs the test Launcher over the built class output as a client with minecraft and forge loaded,
 * capturing everything it prints. It then checks that the constructed mod is a BonsAndFurious,
 * that the frame pacing config was read and its mixin applied to the Minecraft client class, that
 * construction was reported, and that every subscriber the launcher recorded was reported as
 * bound.
 */
package bons.furious;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.LoadingModList;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import stubs.launcher.Launcher;

/** The start: the stand-in launcher chooses the mixins and constructs the mod from its built classes. */
class StartTest {
    @AfterEach
    void clear() {
        // Puts the loading mod list back to its default, so a list set during one test does not
        // reach later ones.
        LoadingModList.standIn(null);
    }

    @Test
    void launcherChoosesMixinsAndConstructsTheMod() throws Exception {
        Path root = Path.of(BonsAndFurious.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The stream flushes on each write and encodes UTF-8, matching the charset the captured
        // bytes are decoded with.
        Launcher launcher = new Launcher(root, Dist.CLIENT, new PrintStream(printed, true, StandardCharsets.UTF_8));
        // Each entry is a loaded mod as id@version.
        launcher.run(List.of("minecraft@1.20.1", "forge@47.2.0"));
        String out = printed.toString(StandardCharsets.UTF_8);
        assertInstanceOf(BonsAndFurious.class, launcher.mod);
        assertTrue(out.contains("Config bons_and_furious.frame_pacing.mixins.json"), out);
        assertTrue(out.contains("applies  MinecraftFramePacingMixin -> net.minecraft.client.Minecraft"), out);
        assertTrue(out.contains("Mod bons_and_furious constructed"), out);
        for (Class<?> subscriber : launcher.subscribers) assertTrue(out.contains("Bound " + subscriber.getName()), out);
    }
}
