/*
 * Redirects the five BufferedImage.setRGB calls inside MapRegionData.write() to RegionWriteDirect
 * methods. Each call is matched by its position among those calls and passed to the handler with
 * the same image and pixel arguments. The replaced setRGB call itself is no longer made at that
 * site, so whatever each handler does is the only write for that pixel.
 */
package bons.furious.mixin.ftbchunks_c49;

import bons.furious.patch.ftbchunks_c49.RegionWriteDirect;

import dev.ftb.mods.ftbchunks.client.map.MapRegionData;

import java.awt.image.BufferedImage;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = MapRegionData.class, remap = false)
public abstract class RegionWriteDirectMixin {
    /**
     * Ordinal counts setRGB calls in write() from zero, in code order. The handler names assume
     * the order data, foliage, grass, water, blocks. require catches a missing call, but reordered
     * calls would route pixels to the wrong handler without any error.
     */
    @Redirect(
        method = "write()V",
        at = @At(
            value = "INVOKE",
            target = "Ljava/awt/image/BufferedImage;setRGB(III)V",
            ordinal = 0
        ),
        require = 1,
        allow = 1
    )
    private void bons$ftbchunksC49WriteData(BufferedImage img, int x, int y, int rgb) {
        // The handler receives the image the call was made on, along with x, y and rgb unchanged.
        RegionWriteDirect.data(img, x, y, rgb);
    }

    /**
     * Ordinal 1 is the second setRGB call in write().
     */
    @Redirect(
        method = "write()V",
        at = @At(
            value = "INVOKE",
            target = "Ljava/awt/image/BufferedImage;setRGB(III)V",
            ordinal = 1
        ),
        require = 1,
        allow = 1
    )
    private void bons$ftbchunksC49WriteFoliage(BufferedImage img, int x, int y, int rgb) {
        RegionWriteDirect.foliage(img, x, y, rgb);
    }

    /**
     * Ordinal 2 is the third setRGB call in write().
     */
    @Redirect(
        method = "write()V",
        at = @At(
            value = "INVOKE",
            target = "Ljava/awt/image/BufferedImage;setRGB(III)V",
            ordinal = 2
        ),
        require = 1,
        allow = 1
    )
    private void bons$ftbchunksC49WriteGrass(BufferedImage img, int x, int y, int rgb) {
        RegionWriteDirect.grass(img, x, y, rgb);
    }

    /**
     * Ordinal 3 is the fourth setRGB call in write().
     */
    @Redirect(
        method = "write()V",
        at = @At(
            value = "INVOKE",
            target = "Ljava/awt/image/BufferedImage;setRGB(III)V",
            ordinal = 3
        ),
        require = 1,
        allow = 1
    )
    private void bons$ftbchunksC49WriteWater(BufferedImage img, int x, int y, int rgb) {
        RegionWriteDirect.water(img, x, y, rgb);
    }

    /**
     * Ordinal 4 is the fifth and last of the redirected setRGB calls.
     */
    @Redirect(
        method = "write()V",
        at = @At(
            value = "INVOKE",
            target = "Ljava/awt/image/BufferedImage;setRGB(III)V",
            ordinal = 4
        ),
        require = 1,
        allow = 1
    )
    private void bons$ftbchunksC49WriteBlocks(BufferedImage img, int x, int y, int rgb) {
        RegionWriteDirect.blocks(img, x, y, rgb);
    }
}
