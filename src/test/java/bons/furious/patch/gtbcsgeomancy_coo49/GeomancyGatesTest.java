/*
 * Checks two GeomancyGates gates: caster decides whether a mob's casting tick goes ahead, and
 * grandmasterSearch hands the searches it cannot answer to the wrapped operation and returns that
 * operation's list as it is.
 */
package bons.furious.patch.gtbcsgeomancy_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob.AbstractSpellCastingMob;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class GeomancyGatesTest {
    @Test
    void theCastingTickAsksOnlySpellCastingMobs() {
        // A plain Monster is refused and a spell-casting mob is allowed; null is let through as
        // well.
        assertFalse(GeomancyGates.caster(new Monster() {
        }));
        assertTrue(GeomancyGates.caster(new AbstractSpellCastingMob() {
        }));
        assertTrue(GeomancyGates.caster(null));
    }

    @Test
    void searchesTheLayerCannotAnswerRunAsTheyAre() {
        AtomicInteger runs = new AtomicInteger();
        List<Object> found = List.of();
        Level level = new Level() {
        };
        AABB box = new AABB(0, 0, 0, 32, 32, 32);
        // assertSame shows the operation's own list comes back, not a copy.
        assertSame(found, GeomancyGates.grandmasterSearch(level, Monster.class, box, args -> {
            runs.incrementAndGet();
            return found;
        }));
        // A null level also goes to the operation, which brings runs to 2.
        GeomancyGates.grandmasterSearch(null, Monster.class, box, args -> runs.incrementAndGet() > 0 ? found : found);
        assertEquals(2, runs.get());
    }
}
