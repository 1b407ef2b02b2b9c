package bons.furious.patch.fusion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.renderer.RenderType;

import org.junit.jupiter.api.Test;

class ChunkLayerIdsTest {
    @Test
    void chunkLayersMapToTheirIdPlusOneAndOthersToNull() {
        assertEquals(1, ChunkLayerIds.id(RenderType.m_110451_()));
        assertTrue(ChunkLayerIds.isChunkLayer(RenderType.m_110451_()));
        assertNull(ChunkLayerIds.id("x"));
        assertFalse(ChunkLayerIds.isChunkLayer(null));
    }
}
