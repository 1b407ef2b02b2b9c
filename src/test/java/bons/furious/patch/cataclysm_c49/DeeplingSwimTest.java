package bons.furious.patch.cataclysm_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.mixin.cataclysm_c49.CataclysmEntityDimensionsAccessor;

import com.github.L_Ender.cataclysm.entity.Deepling.AbstractDeepling;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class DeeplingSwimTest {
    /** A deepling with the dimensions accessor, whose kept size and pose size the test sets. */
    static class Deepling extends AbstractDeepling implements CataclysmEntityDimensionsAccessor {
        EntityDimensions kept, forPose;

        Deepling(EntityDimensions kept, EntityDimensions forPose) {
            this.kept = kept;
            this.forPose = forPose;
        }

        @Override
        public EntityDimensions bons$cataclysmDimensions() {
            return kept;
        }

        @Override
        public EntityDimensions m_6972_(Pose pose) {
            return forPose;
        }
    }

    final AtomicInteger checks = new AtomicInteger();
    final Operation<Boolean> room = args -> {
        checks.incrementAndGet();
        return true;
    };
    final Level level = new Level() {
    };
    final AABB box = new AABB(0, 0, 0, 1, 1, 1);

    static EntityDimensions size(float width, float height, boolean fixed) {
        return new EntityDimensions(width, height, fixed);
    }

    @Test
    void aSettledDeeplingWithAnUnchangedSwimStateSkipsTheRoomCheck() {
        Deepling deepling = new Deepling(size(1, 2, false), size(1, 2, false));
        assertFalse(DeeplingSwim.room(deepling, false, level, deepling, box, room));
        assertEquals(0, checks.get());
        deepling.setDeeplingSwim(true);
        assertTrue(DeeplingSwim.room(deepling, false, level, deepling, box, room));
        assertEquals(1, checks.get());
    }

    @Test
    void anyDifferenceInSizeOrAMissingSizeRunsTheCheck() {
        EntityDimensions[][] unsettled = {
            {size(1, 2, false), size(1.0001F, 2, false)},
            {size(1, 2, false), size(1, 2.5F, false)},
            {size(1, 2, false), size(1, 2, true)},
            {null, size(1, 2, false)},
            {size(1, 2, false), null},
        };
        for (EntityDimensions[] pair : unsettled) {
            Deepling deepling = new Deepling(pair[0], pair[1]);
            assertTrue(DeeplingSwim.room(deepling, false, level, deepling, box, room));
        }
        assertEquals(unsettled.length, checks.get());
        DeeplingSwim.enabled = false;
        try {
            Deepling settled = new Deepling(size(1, 2, false), size(1, 2, false));
            assertTrue(DeeplingSwim.room(settled, false, level, settled, box, room));
        } finally {
            DeeplingSwim.enabled = true;
        }
    }
}
