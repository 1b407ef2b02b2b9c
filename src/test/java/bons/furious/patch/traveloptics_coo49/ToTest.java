/*
 * Tests two traveloptics guards. ToCasterEffects.hasEffect consults the wrapped effect lookup only
 * for spell-casting mobs, a null entity, or while the guard is disabled, and answers false for
 * other mobs. ToClimbCurio.inventory hands back the wrapped inventory in each case shown and
 * leaves its skipped counter unchanged.
 */
package bons.furious.patch.traveloptics_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob.AbstractSpellCastingMob;
import io.redspace.ironsspellbooks.registries.MobEffectRegistry;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraftforge.common.util.LazyOptional;

import org.junit.jupiter.api.Test;

class ToTest {
    /**
     * An effect made from its name alone; the guards are only expected to pass it along.
     */
    static final MobEffect BLACKOUT = new MobEffect("effect.traveloptics.blackout");
    final AtomicInteger lookups = new AtomicInteger();
    /**
     * Counts each call and always answers true, so lookups equals the number of times the original
     * ran.
     */
    final Operation<Boolean> has = args -> lookups.incrementAndGet() > 0;

    @Test
    void onlySpellCastingMobsAreAskedForTheEffect() {
        // Trace: a plain Monster gets false with 0 lookups; a spell caster gets true (1); null
        // gets true (2); a Monster while disabled gets true (3).
        assertFalse(ToCasterEffects.hasEffect(new Monster() {
        }, BLACKOUT, has));
        assertEquals(0, lookups.get());
        assertTrue(ToCasterEffects.hasEffect(new AbstractSpellCastingMob() {
        }, BLACKOUT, has));
        assertTrue(ToCasterEffects.hasEffect(null, BLACKOUT, has));
        ToCasterEffects.enabled = false;
        try {
            assertTrue(ToCasterEffects.hasEffect(new Monster() {
            }, BLACKOUT, has));
        } finally {
            ToCasterEffects.enabled = true;
        }
        assertEquals(3, lookups.get());
    }

    @Test
    void theClimbCheckKeepsTheInventoryOfSpiderAspectsAndOfInventoriesTheGuardCannotRead() {
        LazyOptional<Object> curios = LazyOptional.of(Object::new);
        LivingEntity spider = new Monster() {
            @Override
            public boolean m_21023_(MobEffect effect) {
                return effect == MobEffectRegistry.SPIDER_ASPECT.get();
            }
        };
        LivingEntity plain = new Monster() {
        };
        long skipped = ToClimbCurio.skipped;
        // The spider-aspect entity and the plain one both get the wrapped curios back, and so does
        // an empty inventory.
        assertSame(curios, ToClimbCurio.inventory(spider, args -> curios));
        assertSame(curios, ToClimbCurio.inventory(plain, args -> curios));
        LazyOptional<Object> none = LazyOptional.empty();
        assertSame(none, ToClimbCurio.inventory(plain, args -> none));
        // An unchanged skipped count shows that none of the three calls took the skip path.
        assertEquals(skipped, ToClimbCurio.skipped);
    }
}
