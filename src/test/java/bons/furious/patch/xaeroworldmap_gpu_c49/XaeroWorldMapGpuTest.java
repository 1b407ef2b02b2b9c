/*
 * Tests the parts of three GPU upload patches that run without a GL context. For UnpackPbo, when a
 * tile buffer map call is replaced; for VramPoll, when a VRAM query is skipped; and for
 * UploadTimer, that a disabled timer neither times nor replays anything.
 */
package bons.furious.patch.xaeroworldmap_gpu_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import java.nio.ByteBuffer;
import org.junit.jupiter.api.Test;
import xaero.map.graphics.TextureUploadBenchmark;
import xaero.map.pool.buffer.PoolTextureDirectBufferUnit;

/** Without a GL context only the paths before the driver is asked run here. */
class XaeroWorldMapGpuTest {
    /**
     * The map call's target and access arguments that UnpackPbo looks for.
     */
    static final int UNPACK = 35052;
    static final int WRITE_ONLY = 35001;

    /** The tile buffer map call: anything but a write-only unpack map of a full tile buffer keeps the plain map. */
    @Test
    void otherMapsKeepThePlainMap() {
        ByteBuffer mapped = ByteBuffer.allocate(1);
        int[] calls = new int[1];
        Operation<ByteBuffer> plain = args -> {
            calls[0]++;
            return mapped;
        };
        // Every map here reaches plain, five calls in all: no source, a 4096-byte source, and a
        // 16384-byte source spent first on a non-unpack call.
        assertSame(mapped, UnpackPbo.map(0, 0, plain));
        assertSame(mapped, UnpackPbo.map(UNPACK, WRITE_ONLY, plain));
        UnpackPbo.source(new PoolTextureDirectBufferUnit(ByteBuffer.allocateDirect(4096)));
        assertSame(mapped, UnpackPbo.map(UNPACK, WRITE_ONLY, plain));
        // The remembered source served one call only.
        UnpackPbo.source(new PoolTextureDirectBufferUnit(ByteBuffer.allocateDirect(16384)));
        UnpackPbo.map(0, 0, plain);
        assertSame(mapped, UnpackPbo.map(UNPACK, WRITE_ONLY, plain));
        assertEquals(5, calls[0]);
    }

    /** The VRAM query: skipped only while a valid reading is younger than the interval (500 ms). */
    @Test
    void vramIsQueriedAtMostOncePerInterval() {
        // Taking the arguments as reading time, validity and current nanoseconds: a valid reading
        // 1 ns old is skipped and an invalid one never is. At exactly 500,000,000 ns it is queried
        // again, so the interval bound is exclusive.
        assertTrue(VramPoll.skip(0L, true, 1L));
        assertFalse(VramPoll.skip(0L, false, 1L));
        assertFalse(VramPoll.skip(0L, true, 500_000_000L));
    }

    /** With the timer off the benchmark keeps its own timing; an end without a start queues nothing. */
    @Test
    void inactiveTimerLeavesTheBenchmarkAlone() {
        // enabled is restored in finally so other tests see the timer on.
        UploadTimer.enabled = false;
        try {
            assertFalse(UploadTimer.active());
            // timed is sampled first so the end and poll calls can be shown to leave it unchanged.
            long timed = UploadTimer.timed;
            UploadTimer.end(new TextureUploadBenchmark(), 1);
            UploadTimer.poll();
            assertEquals(timed, UploadTimer.timed);
            assertFalse(UploadTimer.replaying());
        } finally {
            UploadTimer.enabled = true;
        }
    }
}
