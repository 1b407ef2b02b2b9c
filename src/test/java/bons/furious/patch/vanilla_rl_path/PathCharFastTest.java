/*
 * PathCharFast.pathChar answers accepted path characters itself and calls the wrapped m_135828_
 * check only for the rest. unknownMember scans the members merged into a class and reports the
 * first one that keeps the fast path off: a dollar-named member from a mixin outside the project,
 * or any member named m_135828_. Reports read "mixin -> member".
 */
package bons.furious.patch.vanilla_rl_path;

import static bons.furious.TestSupport.merged;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class PathCharFastTest {

    @Test
    void acceptedPathCharactersAreAnsweredWithoutTheOriginalCheck() {
        AtomicInteger calls = new AtomicInteger();
        // Counts each fallback to the wrapped character check.
        Operation<Boolean> validPathChar = args -> {
            calls.incrementAndGet();
            return ResourceLocation.m_135828_((char) args[0]);
        };
        // Lower-case letters, digits, underscore, dash, slash and dot are all answered true with
        // no call.
        for (char ch : "az09_-/.".toCharArray()) {
            assertTrue(PathCharFast.pathChar(ch, validPathChar));
        }
        assertEquals(0, calls.get());
        // Upper case and colon go to the wrapped check, which refuses both: two calls in total.
        assertFalse(PathCharFast.pathChar('A', validPathChar));
        assertFalse(PathCharFast.pathChar(':', validPathChar));
        assertEquals(2, calls.get());
    }

    @Test
    void onlyUnknownDollarNamedOrReliedOnMembersKeepTheFastPathOff() {
        assertNull(PathCharFast.unknownMember(ResourceLocation.class));
        String strings = "bons.furious.mixin.vanilla_lookup_loops.ResourceLocationStringMixin";
        // The project's own string-mixin members and a plain name without a dollar sign are not
        // reported.
        assertNull(PathCharFast.unknownMember(merged("handler$zza000$bons$keptText", strings,
                "modify$zzb000$bons$keepText", strings, "plainName", "other.mod.Mixin")));
        // A dollar-named member from another mixin is reported.
        assertEquals("other.mod.Mixin -> wrap$zzc000$other$path",
                PathCharFast.unknownMember(merged("wrap$zzc000$other$path", "other.mod.Mixin")));
        // Even the project's own mixin is reported when it merges m_135828_, the member the fast
        // path relies on.
        assertEquals(strings + " -> m_135828_", PathCharFast.unknownMember(merged("m_135828_", strings)));
    }
}
