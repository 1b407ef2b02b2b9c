package bons.furious.patch.embeddium_hidden_blocks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.mixin.embeddium_hidden_blocks.BlockRendererOcclusionAccessor;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import me.jellysquid.mods.sodium.client.render.chunk.compile.pipeline.BlockOcclusionCache;
import me.jellysquid.mods.sodium.client.render.chunk.compile.pipeline.BlockRenderCache;
import me.jellysquid.mods.sodium.client.render.chunk.compile.pipeline.BlockRenderContext;
import me.jellysquid.mods.sodium.client.render.chunk.compile.pipeline.BlockRenderer;

import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class HiddenBlocksTest {
    record Model(boolean faceOnly) implements BakedModel, HiddenBlocks.CulledOnly {
        public boolean bons$culledOnly() {
            return faceOnly;
        }
    }

    /** The chunk's caches as Embeddium holds them, with the occlusion view the accessor gives. */
    static final class Cache extends BlockRenderCache {
        BakedModel model;
        Direction visible;
        final BlockOcclusionCache occlusion = new BlockOcclusionCache() {
            public boolean shouldDrawSide(BlockState state, BlockGetter level, BlockPos pos, Direction dir) {
                return dir == visible;
            }
        };

        static final class Renderer extends BlockRenderer implements BlockRendererOcclusionAccessor {
            final BlockOcclusionCache cache;

            Renderer(BlockOcclusionCache cache) {
                this.cache = cache;
            }

            public BlockOcclusionCache bons$occlusionCache() {
                return cache;
            }
        }

        public BlockModelShaper getBlockModels() {
            return new BlockModelShaper() {
                public BakedModel m_110893_(BlockState state) {
                    return model;
                }
            };
        }

        public BlockRenderer getBlockRenderer() {
            return new Renderer(occlusion);
        }
    }

    final Cache cache = new Cache();
    final BlockRenderContext ctx = new BlockRenderContext(new BlockAndTintGetter() {
    });
    final BlockState stone = new BlockState(false);
    static final BlockPos AT = new BlockPos(1, 2, 3);

    static void populators(List<?> list) throws Exception {
        Field field = HiddenBlocks.class.getDeclaredField("populators");
        field.setAccessible(true);
        field.set(null, list);
    }

    @BeforeEach
    void noCustomRenderers() throws Exception {
        populators(List.of());
    }

    @AfterEach
    void clear() throws Exception {
        populators(null);
        HiddenBlocks.enabled = true;
    }

    RenderShape shape(RenderShape baked, BlockState state) {
        return HiddenBlocks.shape(baked, cache, ctx, state, AT, Map.of());
    }

    @Test
    void aFaceOnlyBlockWithEveryFaceCulledIsNotDrawn() {
        cache.model = new Model(true);
        assertEquals(RenderShape.INVISIBLE, shape(RenderShape.MODEL, stone));
        cache.visible = Direction.values()[5];
        assertEquals(RenderShape.MODEL, shape(RenderShape.MODEL, stone));
    }

    @Test
    void modelsNotKnownToBeFaceOnlyAreDrawnAsShipped() {
        cache.model = new Model(false);
        assertEquals(RenderShape.MODEL, shape(RenderShape.MODEL, stone));
        cache.model = new BakedModel() {
        };
        assertEquals(RenderShape.MODEL, shape(RenderShape.MODEL, stone));
        assertTrue(HiddenBlocks.culledOnly(new Model(true)));
        assertFalse(HiddenBlocks.culledOnly(null));
    }

    @Test
    void otherShapesBlockEntitiesCustomRenderersAndTheSwitchLeaveTheShape() throws Exception {
        cache.model = new Model(true);
        assertEquals(RenderShape.ENTITYBLOCK_ANIMATED, shape(RenderShape.ENTITYBLOCK_ANIMATED, stone));
        assertEquals(RenderShape.MODEL, shape(RenderShape.MODEL, new BlockState(false) {
            public boolean m_155947_() {
                return true;
            }
        }));
        populators(List.of(new Object()));
        assertEquals(RenderShape.MODEL, shape(RenderShape.MODEL, stone));
        populators(List.of());
        HiddenBlocks.enabled = false;
        assertEquals(RenderShape.MODEL, shape(RenderShape.MODEL, stone));
    }
}
