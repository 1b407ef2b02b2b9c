package bons.furious.patch.mob_refresh_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.mixin.mob_refresh_c49.RefreshSkipAlwaysMixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.sugar.ref.LocalBooleanRef;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;

import net.imasillylittleguy.cnc.entity.CaribouEntity;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraftforge.event.entity.EntityEvent;

import org.junit.jupiter.api.Test;

class RefreshSkipTest {
    static final EntityDimensions SIZE = new EntityDimensions(0.6F, 1.8F, false);

    /** An entity standing in the box its size gives at its position, as after an unchanged refresh. */
    static <E extends Entity> E settled(E entity) {
        entity.m_6034_(2, 64, 3);
        entity.m_20011_(SIZE.m_20393_(entity.m_20182_()));
        return entity;
    }

    static final class Flag implements LocalBooleanRef {
        boolean value;

        public boolean get() {
            return value;
        }

        public void set(boolean value) {
            this.value = value;
        }
    }

    @Test
    void anUnchangedRefreshOfACrittersMobPostsNoSizeEventAndSkipsTheReapply() throws Exception {
        Method size = RefreshSkipAlwaysMixin.class.getDeclaredMethod("bons$alwaysSizeEvent", Entity.class, Pose.class,
                EntityDimensions.class, EntityDimensions.class, float.class, Operation.class, LocalBooleanRef.class);
        Method reapply = RefreshSkipAlwaysMixin.class.getDeclaredMethod("bons$alwaysReapply", Entity.class,
                Operation.class, LocalBooleanRef.class);
        size.setAccessible(true);
        reapply.setAccessible(true);
        RefreshSkipAlwaysMixin mixin = new RefreshSkipAlwaysMixin() {
        };
        CaribouEntity caribou = settled(new CaribouEntity());
        AtomicInteger posted = new AtomicInteger(), reapplied = new AtomicInteger();
        Operation<EntityEvent.Size> post = args -> {
            posted.incrementAndGet();
            return null;
        };
        Operation<Void> reapplyPosition = args -> {
            reapplied.incrementAndGet();
            return null;
        };
        Flag unposted = new Flag();
        long skipped = RefreshSkip.SKIPPED_ALWAYS.sum();

        EntityEvent.Size event = (EntityEvent.Size) size.invoke(mixin, caribou, Pose.STANDING, SIZE, SIZE, 0.0F, post, unposted);
        reapply.invoke(mixin, caribou, reapplyPosition, unposted);
        assertEquals(SIZE, event.getNewSize());
        assertEquals(0, posted.get() + reapplied.get());
        assertEquals(skipped + 1, RefreshSkip.SKIPPED_ALWAYS.sum());

        Flag changed = new Flag();
        size.invoke(mixin, caribou, Pose.STANDING, SIZE, new EntityDimensions(0.6F, 2.0F, false), 0.0F, post, changed);
        reapply.invoke(mixin, caribou, reapplyPosition, changed);
        assertEquals(2, posted.get() + reapplied.get());
    }

    @Test
    void onlyUnchangedRefreshesOfThoseModsMobsAreSkippedWhileSwitchedOn() {
        CaribouEntity caribou = settled(new CaribouEntity());
        assertFalse(RefreshSkip.alwaysSkip(caribou, SIZE, SIZE, 1.5F), "the eye height changes");
        assertFalse(RefreshSkip.alwaysSkip(caribou, SIZE, new EntityDimensions(0.6F, 1.8F, true), 0.0F), "it turns fixed");
        assertFalse(RefreshSkip.alwaysSkip(caribou, null, SIZE, 0.0F));
        assertFalse(RefreshSkip.alwaysSkip(settled(new Entity() {
        }), SIZE, SIZE, 0.0F), "a vanilla mob");
        caribou.m_6034_(5, 64, 3);
        assertFalse(RefreshSkip.alwaysSkip(caribou, SIZE, SIZE, 0.0F), "its box is not where its size puts it");
        RefreshSkip.alwaysEnabled = false;
        try {
            assertFalse(RefreshSkip.alwaysSkip(settled(caribou), SIZE, SIZE, 0.0F));
        } finally {
            RefreshSkip.alwaysEnabled = true;
        }
        assertTrue(RefreshSkip.alwaysSkip(caribou, SIZE, SIZE, 0.0F));
    }

    @Test
    void theUnpostedEventCarriesTheEntitysEyeHeightAsTheOldOne() {
        EntityEvent.Size event = RefreshSkip.unposted(new CaribouEntity(), Pose.STANDING, SIZE, SIZE, 1.5F);
        assertEquals(0.0F, event.getOldEyeHeight());
        assertEquals(1.5F, event.getNewEyeHeight());
    }
}
