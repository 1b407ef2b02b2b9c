package bons.furious.patch.timm_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.charlyb01.timm.music.StructurePlaylist;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

class TimmTest {
    @Test
    void onlyTheModsMusicIsMadeToStream() {
        assertTrue(TimmStreamMusic.shouldStream(false, new ResourceLocation("timm", "music/x")));
        assertFalse(TimmStreamMusic.shouldStream(false, new ResourceLocation("timm", "sounds/x")));
        assertFalse(TimmStreamMusic.shouldStream(false, new ResourceLocation("minecraft", "music/x")));
        assertFalse(TimmStreamMusic.shouldStream(false, null));
        assertTrue(TimmStreamMusic.shouldStream(true, new ResourceLocation("minecraft", "sounds/x")));
    }

    @Test
    void creativeMusicFallsBackToTheOriginalPickWithoutAPlayer() {
        AtomicInteger picks = new AtomicInteger();
        assertNull(TimmCreativePlaylist.creativeMusic(new Minecraft(), null, args -> {
            picks.incrementAndGet();
            return null;
        }));
        assertEquals(1, picks.get());
    }

    @Test
    void theStructureScanIsSkippedWhileNoStructurePlaylistExists() {
        StructurePlaylist.DISTANCE_FROM_STRUCTURE.clear();
        long skipped = TimmStructureIdle.SKIPPED.get();
        assertTrue(TimmStructureIdle.skip());
        assertEquals(skipped + 1, TimmStructureIdle.SKIPPED.get());
        StructurePlaylist.DISTANCE_FROM_STRUCTURE.put("village", 12);
        try {
            assertFalse(TimmStructureIdle.skip());
        } finally {
            StructurePlaylist.DISTANCE_FROM_STRUCTURE.clear();
        }
    }

    @Test
    void messagesGoToDebugAndANullLoggerToTheOriginalCall() {
        AtomicInteger original = new AtomicInteger();
        TimmLogLevel.log(LoggerFactory.getLogger("timm"), "song", args -> {
            original.incrementAndGet();
            return null;
        });
        assertEquals(0, original.get());
        TimmLogLevel.log(null, "song", args -> {
            original.incrementAndGet();
            return null;
        });
        assertEquals(1, original.get());
    }
}
