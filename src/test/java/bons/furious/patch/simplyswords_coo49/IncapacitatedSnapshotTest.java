/*
 * Tests IncapacitatedSnapshot, which publishes a copy of a set of incapacitating effect ids that
 * isIncapacitated checks against an entity's effects. While enabled, the published copy decides
 * and the set passed in is ignored; when switched off, the given set is checked instead. The last
 * test drives PityLootDequeKeepMixin's handler by reflection to show that the wrapped remove is
 * skipped while PityLootDeque is enabled.
 */
package bons.furious.patch.simplyswords_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.mixin.simplyswords_coo49.PityLootDequeKeepMixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.Test;

class IncapacitatedSnapshotTest {
    static final ResourceLocation STUN = new ResourceLocation("simplyswords:stun");
    static final MobEffect STUNNED = new MobEffect("effect.simplyswords.stun");

    static {
        // Puts STUNNED into f_256974_ under STUN once for the whole class, before any test runs.
        BuiltInRegistries.f_256974_.put(STUN, STUNNED);
    }

    static LivingEntity stunned() {
        LivingEntity entity = new LivingEntity() {
        };
        entity.m_7292_(new MobEffectInstance(STUNNED));
        return entity;
    }

    @Test
    void theCheckReadsThePublishedIds() {
        IncapacitatedSnapshot.publish(Set.of(STUN));
        // The published STUN decides even though the given set is empty, while an entity without
        // effects, or null, answers false.
        assertTrue(IncapacitatedSnapshot.isIncapacitated(stunned(), Set.of()));
        assertFalse(IncapacitatedSnapshot.isIncapacitated(new LivingEntity() {
        }, Set.of(STUN)));
        assertFalse(IncapacitatedSnapshot.isIncapacitated(null, Set.of(STUN)));
    }

    @Test
    void aPublishedSnapshotIsACopyAndAnEmptyOneAnswersFalse() {
        Set<ResourceLocation> registered = new HashSet<>();
        // Publishing the empty set and then adding to the original leaves the snapshot empty, so
        // the answer is false.
        IncapacitatedSnapshot.publish(registered);
        registered.add(STUN);
        assertFalse(IncapacitatedSnapshot.isIncapacitated(stunned(), registered));
        // After publishing again, clearing the original no longer affects the snapshot, so it
        // still sees STUN.
        IncapacitatedSnapshot.publish(registered);
        registered.clear();
        assertTrue(IncapacitatedSnapshot.isIncapacitated(stunned(), registered));
    }

    @Test
    void switchedOffTheGivenSetIsCheckedUnderTheLock() {
        IncapacitatedSnapshot.publish(Set.of());
        // With an empty snapshot and the switch off, only the given set decides the answer.
        IncapacitatedSnapshot.enabled = false;
        try {
            assertTrue(IncapacitatedSnapshot.isIncapacitated(stunned(), Set.of(STUN)));
            assertFalse(IncapacitatedSnapshot.isIncapacitated(stunned(), Set.of()));
        } finally {
            IncapacitatedSnapshot.enabled = true;
        }
    }

    @Test
    void theEmptyPityDequeIsKeptWhileEnabled() throws Exception {
        Method keep = PityLootDequeKeepMixin.class.getDeclaredMethod("bons$keepEmptyPityDeque", ThreadLocal.class, Operation.class);
        keep.setAccessible(true);
        AtomicInteger removes = new AtomicInteger();
        Operation<Void> remove = args -> {
            removes.incrementAndGet();
            return null;
        };
        // While enabled, the handler does not call the wrapped remove.
        keep.invoke(null, new ThreadLocal<>(), remove);
        assertEquals(0, removes.get());
        PityLootDeque.enabled = false;
        try {
            // When disabled, it calls remove once, which brings the count to 1.
            keep.invoke(null, new ThreadLocal<>(), remove);
        } finally {
            PityLootDeque.enabled = true;
        }
        assertEquals(1, removes.get());
    }
}
