/*
 * Tests EntityDataMemo, which keeps on each entity the LazyOptional from the capability lookup and
 * drops it when that entity's SERVER_CACHE entry is removed or the cache is cleared. Also tests
 * MultipartLean.collide, which has a multipart piece push its neighbours as its parent. Held
 * carries the memo field through the holder interface, and Pushed records who pushed it. The tests
 * call removed and cleared before changing the map itself.
 */
package bons.furious.patch.iceandfire_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.github.alexthe666.iceandfire.entity.EntityMutlipartPart;
import com.github.alexthe666.iceandfire.entity.props.EntityData;
import com.github.alexthe666.iceandfire.entity.props.EntityDataProvider;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.util.LazyOptional;

import org.junit.jupiter.api.Test;

class IceAndFireTest {
    /** An entity as the LivingEntity mixin leaves it, on a server level. */
    static final class Held extends Entity implements EntityDataMemoHolder {
        static final Level SERVER = new Level() {
        };
        EntityDataMemo.Memo memo;

        @Override
        public Level m_9236_() {
            return SERVER;
        }

        @Override
        public EntityDataMemo.Memo bons$iafDataMemo() {
            return memo;
        }

        @Override
        public void bons$iafDataMemo(EntityDataMemo.Memo memo) {
            this.memo = memo;
        }
    }

    @Test
    void entityDataIsAnsweredFromTheMemoUntilItsIdLeavesTheCache() {
        Held entity = new Held();
        int id = entity.m_19879_();
        AtomicInteger lookups = new AtomicInteger();
        // Returns the cache's own entry for this id, creating it on first use, which makes the
        // answer one the memo may keep.
        Operation<LazyOptional<EntityData>> getCapability = args -> {
            lookups.incrementAndGet();
            return EntityDataProvider.SERVER_CACHE.computeIfAbsent(id, k -> LazyOptional.of(EntityData::new));
        };
        LazyOptional<EntityData> data = EntityDataMemo.lookup(entity, getCapability);
        // The second lookup is served from the memo, so the operation has run once.
        assertSame(data, EntityDataMemo.lookup(entity, getCapability));
        assertEquals(1, lookups.get());

        // After removed for this id, the next lookup goes back to the operation (2); after
        // cleared, it does so again (3).
        EntityDataMemo.removed(EntityDataProvider.SERVER_CACHE, id);
        EntityDataProvider.SERVER_CACHE.remove(id);
        EntityDataMemo.lookup(entity, getCapability);
        EntityDataMemo.cleared(EntityDataProvider.SERVER_CACHE);
        EntityDataProvider.SERVER_CACHE.clear();
        EntityDataMemo.lookup(entity, getCapability);
        assertEquals(3, lookups.get());
        // One memo is still counted, and removed with the non-integer key "all" drops the count to
        // 0.
        assertEquals(1, EntityDataMemo.memoCount(false));
        EntityDataMemo.removed(EntityDataProvider.SERVER_CACHE, "all");
        assertEquals(0, EntityDataMemo.memoCount(false));
    }

    @Test
    void anAnswerThatIsNotTheCachesOwnIsNotKept() {
        Held entity = new Held();
        AtomicInteger lookups = new AtomicInteger();
        // Each call makes a new LazyOptional that is not in SERVER_CACHE, so nothing is kept and
        // both lookups run.
        Operation<LazyOptional<EntityData>> fresh = args -> {
            lookups.incrementAndGet();
            return LazyOptional.of(EntityData::new);
        };
        EntityDataMemo.lookup(entity, fresh);
        EntityDataMemo.lookup(entity, fresh);
        assertEquals(2, lookups.get());
    }

    /**
     * Records every entity passed to m_7334_; m_6094_ reports the flag given to the constructor.
     */
    static class Pushed extends Entity {
        final List<Entity> by = new ArrayList<>();
        final boolean pushable;

        Pushed(boolean pushable) {
            this.pushable = pushable;
        }

        @Override
        public boolean m_6094_() {
            return pushable;
        }

        @Override
        public void m_7334_(Entity entity) {
            by.add(entity);
        }
    }

    @Test
    void aPartPushesItsNeighboursByItsParentButNotItsOwnBody() {
        // Only near should be pushed, and by parent rather than by the part. parent is the part's
        // own body, rider sits in parent's m_20197_ list, and fixed reports false from m_6094_.
        Pushed parent = new Pushed(true), rider = new Pushed(true), near = new Pushed(true), fixed = new Pushed(false);
        parent.m_20197_().add(rider);
        List<Entity> around = new ArrayList<>(List.of(parent, rider, near, fixed));
        EntityMutlipartPart part = new EntityMutlipartPart() {
            @Override
            public Entity getParent() {
                return parent;
            }

            @Override
            public Level m_9236_() {
                return new Level() {
                    @Override
                    public List<Entity> m_45933_(Entity except, AABB box) {
                        return around;
                    }
                };
            }
        };
        // The query returns the part itself as well, so collide must skip it.
        around.add(part);
        MultipartLean.collide(part);
        assertEquals(List.of(parent), near.by);
        assertEquals(List.of(), parent.by);
        assertEquals(List.of(), rider.by);
        assertEquals(List.of(), fixed.by);
    }
}
