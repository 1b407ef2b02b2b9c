/*
 * Tests the particle probe that AaPlugin.postApply runs after each probe mixin is applied.
 * AaParticleProbe checks that the target class still has the expected particle methods and that
 * none of them calls a helper merged in by a mixin outside ALLOWED. The far skip turns on only
 * once both the renderer probe and the client-level probe pass. probed builds a ClassNode for
 * this, with an optional annotated helper. The last test covers AaCharms.skipStowed, which skips a
 * charm stack unless a living owner holds it.
 */
package bons.furious.patch.arsadditions_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

class AaProbesTest {
    /** A class holding the probed methods; the first one calls {@code helper}, merged by {@code helperMixin}. */
    static ClassNode probed(String name, String[][] probes, String helperMixin) {
        ClassNode node = new ClassNode();
        node.name = name;
        // Each probe entry is a method name followed by its descriptor.
        for (String[] probe : probes) node.methods.add(new MethodNode(Opcodes.ACC_PUBLIC, probe[0], probe[1], null, null));
        if (helperMixin != null) {
            MethodNode helper = new MethodNode(Opcodes.ACC_PRIVATE, "helper", "()V", null, null);
            AnnotationNode merged = new AnnotationNode(AaParticleProbe.MERGED);
            merged.visit("mixin", helperMixin);
            // The annotation's mixin value is what verdict reports, with slashes turned into dots,
            // so other/Mixin appears as other.Mixin.
            helper.visibleAnnotations = new java.util.ArrayList<>(java.util.List.of(merged));
            node.methods.add(helper);
            // Only the first probed method calls the helper, and the expected message in the
            // second test names that method, m_109743_.
            node.methods.get(0).instructions.add(new MethodInsnNode(Opcodes.INVOKESPECIAL, name, "helper", "()V"));
        }
        return node;
    }

    @Test
    void theFarSkipTurnsOnOnlyAfterBothProbeMixinsFoundTheParticlePathsUnchanged() {
        AaPlugin plugin = new AaPlugin();
        String renderer = "net/minecraft/client/renderer/LevelRenderer", level = "net/minecraft/client/multiplayer/ClientLevel";
        plugin.postApply(renderer, probed(renderer, AaParticleProbe.LEVEL_RENDERER, null),
                "bons.furious.mixin.arsadditions_coo49.AaLevelRendererProbeMixin", null);
        // The renderer probe alone passed, so ok stays false until the client-level probe also
        // passes.
        assertFalse(AaParticleProbe.ok());
        plugin.postApply(level, probed(level, AaParticleProbe.CLIENT_LEVEL, null),
                "bons.furious.mixin.arsadditions_coo49.AaClientLevelProbeMixin", null);
        assertTrue(AaParticleProbe.ok());
    }

    @Test
    void aMissingOrChangedParticleMethodFailsTheProbe() {
        String owner = "net/minecraft/client/renderer/LevelRenderer";
        String[][] probes = AaParticleProbe.LEVEL_RENDERER;
        // The renderer class is checked against the CLIENT_LEVEL probes, and m_7106_ is not among
        // its methods, so it is reported missing.
        assertEquals(owner + ".m_7106_ is missing", AaParticleProbe.verdict(probed(owner, probes, null), AaParticleProbe.CLIENT_LEVEL));
        assertEquals(owner + ".m_109743_ is changed by other.Mixin", AaParticleProbe.verdict(probed(owner, probes, "other/Mixin"), probes));
        // A helper merged by an allowed mixin does not fail the probe; a null verdict means it
        // passed.
        assertNull(AaParticleProbe.verdict(probed(owner, probes, AaParticleProbe.ALLOWED.iterator().next()), probes));
        // A class that could not be read arrives as null and fails with its own message.
        assertEquals("the class could not be read", AaParticleProbe.verdict(null, probes));
    }

    @Test
    void aCharmTicksFromTheInventoryOnlyWhileHeld() {
        ItemStack held = new ItemStack(), stowed = new ItemStack();
        LivingEntity owner = new LivingEntity() {
        };
        owner.m_21008_(InteractionHand.OFF_HAND, held);
        // The stack set in the owner's off hand counts as held, so it is not skipped.
        assertFalse(AaCharms.skipStowed(held, owner));
        assertTrue(AaCharms.skipStowed(stowed, owner));
        // A holder that is not a LivingEntity is never skipped.
        assertFalse(AaCharms.skipStowed(stowed, new Entity() {
        }), "only living holders");
    }
}
