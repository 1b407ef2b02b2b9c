/*
 * Tests that FramePacer.queueLimiter(60) places its RenderCall on RenderSystem's private
 * recordingQueue, read here by reflection. withdraw removes that call once and returns false when
 * asked a second time.
 */
package bons.pure.pacing;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.Queue;

import com.mojang.blaze3d.pipeline.RenderCall;
import com.mojang.blaze3d.systems.RenderSystem;
import org.junit.jupiter.api.Test;

class FramePacerTest {
    @Test
    void limiterIsQueuedAsARenderCallAndCanBeWithdrawn() throws Exception {
        RenderCall call = FramePacer.queueLimiter(60);
        assertNotNull(call);
        Field field = RenderSystem.class.getDeclaredField("recordingQueue");
        field.setAccessible(true);
        assertTrue(((Queue<?>) field.get(null)).contains(call));
        assertTrue(FramePacer.withdraw(call));
        assertFalse(FramePacer.withdraw(call));
    }
}
