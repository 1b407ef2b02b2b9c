/*
 * Tests PersistentPeek's reads of an entity's persistent data tag for the stasis and chicken-swell
 * checks. For a class that inherits getPersistentData, the peek returns the raw field as it is, or
 * null when no tag exists yet, and records FORGE in that check's class state. For a class with its
 * own getPersistentData, it calls that method on every peek and records OWN. Ducked stands in for
 * the entity after the two mixins, with one shared raw field and one class-state byte per check.
 */
package bons.furious.patch.persistentpeek_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

class PersistentPeekTest {
    /** A living entity as the two Entity mixins leave it: the raw persistent data field, and a class state each. */
    abstract static class Ducked extends LivingEntity implements PpStasisDuck, PpChickenDuck {
        /**
         * Both duck views read this one field, so both checks see the same tag.
         */
        CompoundTag raw;
        byte stasis, chicken;

        @Override
        public CompoundTag bons$persistentpeekCoo49StasisData() {
            return raw;
        }

        @Override
        public byte bons$persistentpeekCoo49StasisClass() {
            return stasis;
        }

        @Override
        public void bons$persistentpeekCoo49StasisSetClass(byte state) {
            stasis = state;
        }

        @Override
        public CompoundTag bons$persistentpeekCoo49ChickenData() {
            return raw;
        }

        @Override
        public byte bons$persistentpeekCoo49ChickenClass() {
            return chicken;
        }

        @Override
        public void bons$persistentpeekCoo49ChickenSetClass(byte state) {
            chicken = state;
        }
    }

    /** A class that inherits Forge's getPersistentData. */
    static final class Inherits extends Ducked {
    }

    /** A class with a getPersistentData of its own. */
    static final class Own extends Ducked {
        final CompoundTag own = new CompoundTag();
        /**
         * Counts calls, to show that the override is asked on every peek rather than once.
         */
        int reads;

        @Override
        public CompoundTag getPersistentData() {
            reads++;
            return own;
        }
    }

    @Test
    void theStasisFilterPeeksAtTheRawTagWhereTheClassInheritsIt() {
        Inherits entity = new Inherits();
        // No tag yet: nothing is made, and the check finds no key.
        assertNull(PersistentPeek.stasis(entity));
        // The first peek has already sorted the class, so its state reads FORGE even though no tag
        // was found.
        assertEquals(PersistentPeek.FORGE, entity.stasis);
        // has accepts the null tag and answers false instead of failing.
        assertFalse(PersistentPeek.has(PersistentPeek.stasis(entity), "stasis"));
        entity.raw = new CompoundTag();
        entity.raw.m_128359_("stasis", "on");
        // The peek returns the raw tag itself, not a copy.
        assertSame(entity.raw, PersistentPeek.stasis(entity));
        assertTrue(PersistentPeek.has(PersistentPeek.stasis(entity), "stasis"));
    }

    @Test
    void theChickenSwellCheckPeeksTheSameWay() {
        Inherits entity = new Inherits();
        assertFalse(PersistentPeek.has(PersistentPeek.swell(entity), "chickenswell"));
        // The chicken check keeps its own class state, set by its own first peek.
        assertEquals(PersistentPeek.FORGE, entity.chicken);
        entity.raw = new CompoundTag();
        assertSame(entity.raw, PersistentPeek.swell(entity));
    }

    @Test
    void aClassWithItsOwnPersistentDataIsAskedAsShipped() {
        Own entity = new Own();
        assertSame(entity.own, PersistentPeek.stasis(entity));
        assertSame(entity.own, PersistentPeek.swell(entity));
        assertSame(entity.own, PersistentPeek.stasis(entity));
        assertEquals(PersistentPeek.OWN, entity.stasis);
        assertEquals(PersistentPeek.OWN, entity.chicken);
        // Three peeks give three reads. raw stays null throughout, so the returned tag can only
        // have come from the override.
        assertEquals(3, entity.reads);
    }
}
