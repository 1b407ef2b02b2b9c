/*
 * Tests three parts of the enigmaticaddons patch. SwordBonus builds the sword's bonus attribute
 * map once through the wrapped build and reuses it. Its same method compares maps entry by entry,
 * with keys compared by identity. FrostSkip answers canFreeze itself only when every check holds
 * and otherwise calls the original. EaPlugin inspects the bytecode of canFreeze: it returns an
 * empty string when the method calls only listed methods and handlers merged by listed mixins, and
 * otherwise a sentence naming what differs.
 */
package bons.furious.patch.enigmaticaddons_coo49;

import static bons.furious.TestSupport.classWith;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

class EnigmaticAddonsTest {
    /**
     * One id shared by every bonus map in the run, so maps can differ only in the amount or in key
     * identity.
     */
    static final UUID SPEED = UUID.randomUUID();

    static Multimap<String, AttributeModifier> bonus(double amount) {
        Multimap<String, AttributeModifier> map = ArrayListMultimap.create();
        map.put("attack_speed", new AttributeModifier(SPEED, "bonus", amount, AttributeModifier.Operation.ADDITION));
        return map;
    }

    @Test
    void theSwordsBonusMapIsBuiltOnceAndKept() {
        AtomicInteger built = new AtomicInteger();
        Operation<Object> build = args -> {
            built.incrementAndGet();
            return bonus(4.0);
        };
        // resetForProof clears the kept map both before and after, so the count of builds starts
        // from nothing.
        SwordBonus.resetForProof();
        try {
            Object first = SwordBonus.removal("sword", build);
            // The second call returns the very same object, and build ran only once.
            assertSame(first, SwordBonus.removal("sword", build));
            assertEquals(1, built.get());
            SwordBonus.enabled = false;
            SwordBonus.removal("sword", build);
            assertEquals(2, built.get(), "off: built on every call");
        } finally {
            SwordBonus.enabled = true;
            SwordBonus.resetForProof();
        }
    }

    @Test
    void bonusMapsAreTheSameOnlyEntryByEntry() {
        Multimap<String, AttributeModifier> a = bonus(4.0), equalKey = ArrayListMultimap.create();
        // new String makes a key equal to "attack_speed" that is a different object.
        equalKey.put(new String("attack_speed"), new AttributeModifier(SPEED, "bonus", 4.0, AttributeModifier.Operation.ADDITION));
        assertTrue(SwordBonus.same(a, bonus(4.0)));
        assertFalse(SwordBonus.same(a, bonus(5.0)));
        assertFalse(SwordBonus.same(a, equalKey), "keys must be the very same objects");
        // An argument that is not a Multimap is never the same.
        assertFalse(SwordBonus.same(a, List.of("attack_speed")));
    }

    /** Here the checks of the skip do not all hold (no look verdicts, no curios_presence), so canFreeze runs as shipped. */
    @Test
    void canFreezeRunsTheOriginalUnlessEveryCheckHolds() {
        AtomicInteger asked = new AtomicInteger();
        // The original always answers true while counting how often it was asked.
        Operation<Boolean> original = args -> asked.incrementAndGet() > 0;
        LivingEntity idle = new LivingEntity() {
        };
        assertTrue(FrostSkip.canFreeze(idle, original));
        FrostSkip.enabled = false;
        try {
            assertTrue(FrostSkip.canFreeze(idle, original));
        } finally {
            FrostSkip.enabled = true;
        }
        // With the switch on and with it off, the original was asked each time, and no skip was
        // counted.
        assertEquals(2, asked.get());
        assertEquals(0, FrostSkip.CAN_FREEZE_SKIPS.get());
    }

    /**
     * Builds the INVOKEVIRTUAL nodes used in the method bodies below.
     */
    static MethodInsnNode call(String owner, String name, String desc) {
        return new MethodInsnNode(Opcodes.INVOKEVIRTUAL, owner, name, desc);
    }

    @Test
    void thePluginAcceptsACanFreezeThatCallsOnlyListedMethodsAndGuests() {
        String living = EaPlugin.LIVING;
        // The stock body calls a living method, the entity's m_142079_ and handler$curios, then
        // returns.
        ClassNode stock = classWith(living, "m_142079_", "()Z", call(living, "m_5833_", "()Z"),
                call(EaPlugin.ENTITY, "m_142079_", "()Z"), call(living, "handler$curios", "()Z"), new InsnNode(Opcodes.IRETURN));
        MethodNode handler = new MethodNode(Opcodes.ACC_PRIVATE, "handler$curios", "()Z", null, null);
        // The MERGED annotation names the curios mixin, so the handler counts as merged by that
        // mixin at priority 1000.
        AnnotationNode merged = new AnnotationNode(EaPlugin.MERGED);
        merged.values = List.of("mixin", "top.theillusivec4.curios.mixin.core.MixinLivingEntity", "priority", 1000);
        handler.visibleAnnotations = List.of(merged);
        stock.methods.add(handler);
        assertEquals("", EaPlugin.inspect(stock, EaPlugin.LIVING_CALLS, EaPlugin.LIVING_HANDLERS));

        // With ENTITY_HANDLERS as the allowed list, the curios handler is not accepted and is
        // named together with its mixin.
        assertEquals(living + ".canFreeze calls handler$curios()Z (merged by the mixin top.theillusivec4.curios.mixin.core.MixinLivingEntity)",
                EaPlugin.inspect(stock, EaPlugin.LIVING_CALLS, EaPlugin.ENTITY_HANDLERS));
        // A PUTFIELD is reported as a field write, and a class without m_142079_ is reported as
        // missing.
        assertEquals(living + ".canFreeze writes a field", EaPlugin.inspect(classWith(living, "m_142079_", "()Z",
                new FieldInsnNode(Opcodes.PUTFIELD, living, "f", "I")), EaPlugin.LIVING_CALLS, EaPlugin.LIVING_HANDLERS));
        assertEquals(living + ".canFreeze is missing",
                EaPlugin.inspect(classWith(living, "m_6084_", "()Z"), EaPlugin.LIVING_CALLS, EaPlugin.LIVING_HANDLERS));
    }
}
