/*
 * Tests SkarrierScans, which cuts down the area searches of this mob code. A mob's target-near
 * search tests only the mob's target. A walk range check widens a box. Area predicates are
 * narrowed to PLAYER or to entities bound to a source. The resisteel handler is skipped for
 * entities that never wore resisteel. Each cut has a static switch; a test turns one off inside
 * try and sets it back in finally, so later tests see it on.
 */
package bons.furious.patch.skarriermobs_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.mixin.skarriermobs_coo49.EntityBoundDataAccessor;
import bons.furious.mixin.skarriermobs_coo49.EntityResisteelDataAccessor;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.List;
import java.util.function.Predicate;

import net.mcreator.skarriermobs.init.SkarrierMobsModItems;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

class SkarrierScansTest {
    /** A living entity as the accessor mixins make every entity, standing in the level given. */
    static class Tracked extends LivingEntity implements EntityBoundDataAccessor, EntityResisteelDataAccessor {
        final Level level;

        Tracked(Level level) {
            this.level = level;
        }

        @Override
        public Level m_9236_() {
            return level;
        }

        /**
         * Both accessors return the same persistent compound, so a tag put through
         * getPersistentData is what the bound and resisteel checks read.
         */
        public CompoundTag bons$skarriermobsCoo49BoundData() {
            return getPersistentData();
        }

        public CompoundTag bons$skarriermobsCoo49PersistentData() {
            return getPersistentData();
        }
    }

    /**
     * A single shared level; Tracked entities report it from m_9236_, and targetOnly is given the
     * same one.
     */
    static final Level LEVEL = new Level() {
    };

    @Test
    void aTargetNearSearchTestsTheTargetAlone() {
        Tracked target = new Tracked(LEVEL);
        target.m_6034_(5, 64, 5);
        // The target box spans x and z 4.7 to 5.3 and y 64 to 66: inside area, but short of area
        // shifted 40 along x, which runs from 40 to 50.
        target.m_20011_(new AABB(4.7, 64, 4.7, 5.3, 66, 5.3));
        Mob mob = new Mob() {
        };
        mob.m_6710_(target);
        AABB area = new AABB(0, 60, 0, 10, 70, 10);
        // Throws if called, so any fall-through to the level's own search fails the test.
        Operation<List<?>> search = args -> {
            throw new AssertionError("the level's search ran");
        };
        // The target comes back when the filter accepts it and it lies in the area. A refusing
        // filter, a shifted area, or the target itself as searcher with no target set all give an
        // empty list.
        assertEquals(List.of(target), SkarrierScans.targetOnly(LEVEL, LivingEntity.class, area, e -> true, search, mob));
        assertEquals(List.of(), SkarrierScans.targetOnly(LEVEL, LivingEntity.class, area, e -> false, search, mob));
        assertEquals(List.of(), SkarrierScans.targetOnly(LEVEL, LivingEntity.class, area.m_82386_(40, 0, 0), e -> true, search, mob));
        assertEquals(List.of(), SkarrierScans.targetOnly(LEVEL, LivingEntity.class, area, e -> true, search, target));
        // Switched off, the wrapped search answers instead, here with a list holding the mob.
        SkarrierScans.target = false;
        try {
            assertEquals(List.of(mob), SkarrierScans.targetOnly(LEVEL, Mob.class, area, e -> true, args -> List.of(mob), mob));
        } finally {
            SkarrierScans.target = true;
        }
    }

    @Test
    void theWalkRangeIsTheBoxWidenedAsTheLevelsSearchWidensIt() {
        Tracked entity = new Tracked(LEVEL);
        // Box x and z 10.5 to 30, y 64 to 70. The answers show the widening: x 47, 17 past the far
        // edge, is in and x -1, 11.5 before the near edge, is out; y 60, 4 below, is in and y 80,
        // 10 above, is out.
        AABB area = new AABB(10.5, 64, 10.5, 30, 70, 30);
        entity.m_6034_(-1, 64, 20);
        assertFalse(SkarrierScans.inWalkRange(entity, area));
        entity.m_6034_(47, 64, 20);
        assertTrue(SkarrierScans.inWalkRange(entity, area));
        entity.m_6034_(20, 80, 20);
        assertFalse(SkarrierScans.inWalkRange(entity, area));
        entity.m_6034_(20, 60, 20);
        assertTrue(SkarrierScans.inWalkRange(entity, area));
    }

    @Test
    void areaSearchesAreNarrowedToTheEntitiesTheyActOn() {
        Predicate<Entity> all = e -> true;
        // An all-pass predicate narrowed with PLAYER comes back as PLAYER itself, not a wrapper
        // around it.
        assertSame(SkarrierScans.PLAYER, SkarrierScans.narrow(all, SkarrierScans.PLAYER));
        Tracked source = new Tracked(LEVEL), bound = new Tracked(LEVEL), free = new Tracked(LEVEL);
        // bound holds source's m_20149_ string under rider, which the narrowed predicate matches;
        // free has no such tag.
        bound.getPersistentData().m_128359_("rider", source.m_20149_());
        @SuppressWarnings("unchecked")
        Predicate<Entity> narrowed = (Predicate<Entity>) SkarrierScans.narrowBound(all, source, "rider");
        assertTrue(narrowed.test(bound));
        assertFalse(narrowed.test(free));
        // With no source the predicate is returned unchanged.
        assertSame(all, SkarrierScans.narrowBound(all, null, "rider"));
        SkarrierScans.narrow = false;
        try {
            assertSame(all, SkarrierScans.narrow(all, SkarrierScans.PLAYER));
        } finally {
            SkarrierScans.narrow = true;
        }
    }

    @Test
    void theResisteelHandlerSkipsOnlyEntitiesThatNeverWoreResisteel() {
        Tracked entity = new Tracked(LEVEL);
        // No tag and no armour counts as unused, and so does a stored 0.0.
        assertTrue(SkarrierScans.resisteelUnused(entity));
        entity.getPersistentData().m_128365_("ResisteelBoots", DoubleTag.m_128500_(0.0));
        assertTrue(SkarrierScans.resisteelUnused(entity));
        // A stored -0.0 must not count as unused; a plain == test treats -0.0 and 0.0 as equal, so
        // the check has to tell the sign apart.
        entity.getPersistentData().m_128365_("ResisteelBoots", DoubleTag.m_128500_(-0.0));
        assertFalse(SkarrierScans.resisteelUnused(entity));
        entity.getPersistentData().m_128473_("ResisteelBoots");
        // With the tag removed, a resisteel chestplate in the chest slot alone makes the entity
        // count as used.
        entity.m_8061_(EquipmentSlot.CHEST, new ItemStack(SkarrierMobsModItems.RESISTEEL_CHESTPLATE.get()));
        assertFalse(SkarrierScans.resisteelUnused(entity));
        SkarrierScans.resisteel = false;
        try {
            // Switched off, no entity is reported unused, so the handler always runs.
            assertFalse(SkarrierScans.resisteelUnused(new Tracked(LEVEL)));
        } finally {
            SkarrierScans.resisteel = true;
        }
    }
}
