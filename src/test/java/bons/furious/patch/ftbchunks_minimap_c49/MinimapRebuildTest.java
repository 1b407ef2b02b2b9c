package bons.furious.patch.ftbchunks_minimap_c49;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.TestSupport;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.platform.NativeImage;

import dev.ftb.mods.ftbchunks.client.map.MapDimension;
import dev.ftb.mods.ftbchunks.client.map.MapRegion;
import dev.ftb.mods.ftblibrary.math.XZ;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;

import org.junit.jupiter.api.Test;

class MinimapRebuildTest {
    final NativeImage image = new NativeImage(NativeImage.Format.RGBA, 240, 240);
    final List<Object[]> uploads = new ArrayList<>();
    final Operation<Void> upload = args -> {
        uploads.add(args);
        return null;
    };

    void tile(int x, int z) {
        MinimapUploadCoalesce.upload(image, 0, x * 16, z * 16, x * 16, z * 16, 16, 16, false, false, false, false, upload);
    }

    @Test
    void aRebuildLooksEachRegionAndImageUpOnce() throws Exception {
        TestSupport.onRenderThread(() -> {
            MapDimension dimension = new MapDimension();
            MapRegion region = new MapRegion();
            int[] calls = new int[2];
            Operation<MapRegion> lookup = args -> {
                calls[0]++;
                return region;
            };
            Operation<NativeImage> read = args -> {
                calls[1]++;
                return image;
            };
            MinimapRegionMemo.loopStart();
            assertSame(region, MinimapRegionMemo.region(dimension, new XZ(1, 2), lookup));
            assertSame(region, MinimapRegionMemo.region(dimension, new XZ(1, 2), lookup));
            assertSame(image, MinimapRegionMemo.image(region, read));
            assertSame(image, MinimapRegionMemo.image(region, read));
            MinimapRegionMemo.loopEnd();
            MinimapRegionMemo.region(dimension, new XZ(1, 2), lookup);
            assertArrayEquals(new int[]{2, 1}, calls, "after the rebuild every lookup is the original's");
        });
    }

    @Test
    void aFullTileRebuildIsUploadedAsTwoRectanglesAndTheLastTile() throws Exception {
        TestSupport.onRenderThread(() -> {
            for (int z = 0; z < 15; z++) {
                for (int x = 0; x < 15; x++) {
                    tile(x, z);
                }
            }
            assertEquals(3, uploads.size());
            assertArrayEquals(new Object[]{image, 0, 0, 0, 0, 0, 240, 224, false, false, false, false}, uploads.get(0));
            assertArrayEquals(new Object[]{image, 0, 0, 224, 0, 224, 224, 16, false, false, false, false}, uploads.get(1));
            assertArrayEquals(new Object[]{image, 0, 224, 224, 224, 224, 16, 16, false, false, false, false}, uploads.get(2));
        });
    }

    @Test
    void otherUploadsAndGapsFlushTheRecordingInOrder() throws Exception {
        TestSupport.onRenderThread(() -> {
            tile(0, 0);
            tile(2, 0);
            MinimapUploadCoalesce.upload(image, 0, 0, 0, 0, 0, 32, 32, false, false, false, false, upload);
            assertEquals(3, uploads.size());
            assertEquals(0, uploads.get(0)[2]);
            assertEquals(32, uploads.get(1)[2]);
            assertEquals(32, uploads.get(2)[6]);
        });
    }

    @Test
    void aHiddenMinimapKeepsPlainUploadsUntilReset() throws Exception {
        assertTrue(MinimapHiddenDefer.upload(image, 0, 0, 0, 0, 0, 16, 16, false, false, false, false), "not in a rebuild");
        Minecraft minecraft = new Minecraft();
        minecraft.f_91066_ = new Options();
        minecraft.f_91066_.f_92063_ = true;
        TestSupport.onRenderThread(() -> {
            MinimapHiddenDefer.loopStart();
            assertFalse(MinimapHiddenDefer.upload(image, 0, 0, 0, 0, 0, 16, 16, false, false, false, false));
            assertTrue(MinimapHiddenDefer.upload(image, 1, 0, 0, 0, 0, 16, 16, false, false, false, false), "mipmap level");
            assertTrue(MinimapHiddenDefer.upload(image, 0, 0, 0, 0, 0, 16, 16, false, true, false, false), "clamped");
            MinimapHiddenDefer.loopEnd(7);
            assertTrue(MinimapHiddenDefer.stale());
            MinimapHiddenDefer.reset();
            assertFalse(MinimapHiddenDefer.stale());
        });
    }
}
