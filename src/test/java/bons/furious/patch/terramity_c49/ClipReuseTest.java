package bons.furious.patch.terramity_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class ClipReuseTest {
    static final class Tape implements LocalRef<Object[]> {
        Object[] value;

        @Override
        public Object[] get() {
            return value;
        }

        @Override
        public void set(Object[] value) {
            this.value = value;
        }
    }

    static ClipContext ray(double toX) {
        return new ClipContext(new Vec3(0, 64, 0), new Vec3(toX, 64, 0));
    }

    @Test
    void aSecondTraceOfTheSameRayInTheSameLevelIsReused() {
        Level level = new Level(false) {
        };
        AtomicInteger traces = new AtomicInteger();
        BlockHitResult hit = new BlockHitResult(new Vec3(5, 64, 0));
        Operation<BlockHitResult> clip = args -> {
            traces.incrementAndGet();
            return hit;
        };
        Tape tape = new Tape();
        assertSame(hit, ClipReuse.first(level, ray(5), clip, tape));
        assertSame(hit, ClipReuse.again(level, ray(5), clip, tape));
        assertEquals(1, traces.get());

        // Another end or another level traces anew.
        ClipReuse.again(level, ray(6), clip, tape);
        ClipReuse.again(new Level(false) {
        }, ray(6), clip, tape);
        assertEquals(3, traces.get());

        ClipReuse.enabled = false;
        try {
            ClipReuse.first(level, ray(5), clip, tape);
            ClipReuse.again(level, ray(5), clip, tape);
            assertEquals(5, traces.get());
        } finally {
            ClipReuse.enabled = true;
        }
    }
}
