package bons.furious.patch.ftbchunks_c49;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.awt.image.SinglePixelPackedSampleModel;
import java.awt.image.WritableRaster;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * ftbchunks_region_write_direct: replaces {@code image.setRGB(x, y, rgb)} on FTB Chunks' 512x512
 * region images with a write into the image's backing {@code int[]}.
 *
 * <p>The layout is checked once per image — a {@code SinglePixelPackedSampleModel} at scanline
 * stride 512 over a single {@code DataBufferInt} whose offset is 0, exactly 512 by 512 — and any
 * image that is not so laid out, or any coordinate outside it, goes through {@code setRGB}
 * unchanged. RGB images get the colour without its alpha byte.
 *
 * <p>Opt out with {@code -Dbons_and_furious.ftbchunksRegionWriteDirect=false}.
 */
public final class RegionWriteDirect {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.ftbchunksRegionWriteDirect", "true"));

    /** Pixels written directly rather than through {@code setRGB}. */
    public static long direct;

    private static volatile boolean announced;

    /** One cached image's backing array, or null where the layout was not recognised for it. */
    private static final class Slot {
        final BufferedImage image;
        final int[] data;

        Slot(final BufferedImage image, final int[] data) {
            this.image = image;
            this.data = data;
        }
    }

    private RegionWriteDirect() {
    }

    private static Slot slot(final BufferedImage image, final int imageType) {
        int[] data = null;

        // Only images of the expected type at exactly 512 by 512 are examined. Any other image
        // keeps data null and always goes through setRGB.
        if (image.getType() == imageType && image.getWidth() == 512 && image.getHeight() == 512) {
            WritableRaster raster = image.getRaster();

            // These checks make index (y << 9) + x land on pixel (x, y). No parent and no
            // translation mean the raster is not a view into a larger one. Stride 512 means one
            // row is 512 ints. Offset 0 with size 512 * 512 means the array holds exactly this
            // image. The band count is 4 for ARGB and 3 for RGB.
            if (raster.getParent() == null && raster.getMinX() == 0 && raster.getMinY() == 0
                    && raster.getSampleModelTranslateX() == 0 && raster.getSampleModelTranslateY() == 0
                    && raster.getWidth() == 512 && raster.getHeight() == 512
                    && raster.getSampleModel() instanceof SinglePixelPackedSampleModel spps
                    && spps.getScanlineStride() == 512
                    && spps.getNumBands() == (imageType == BufferedImage.TYPE_INT_ARGB ? 4 : 3)
                    && raster.getDataBuffer() instanceof DataBufferInt dbi
                    && dbi.getNumBanks() == 1 && dbi.getOffset() == 0 && dbi.getSize() == 512 * 512) {
                data = dbi.getData();

                if (!announced) {
                    announced = true;
                    LOGGER.info("Bons and Furious: ftbchunks_region_write_direct applies (FTB Chunks map regions are copied into their images directly)");
                }
            }
        }

        // A slot with null data is cached too, so an unrecognised image is not re-examined on
        // every pixel.
        return new Slot(image, data);
    }

    // One cached slot per kind of image.
    private static volatile Slot dataSlot;
    private static volatile Slot foliageSlot;
    private static volatile Slot grassSlot;
    private static volatile Slot waterSlot;
    private static volatile Slot blocksSlot;

    /** Writes a pixel of the data image, alpha included. */
    public static void data(final BufferedImage image, final int x, final int y, final int rgb) {
        if (!enabled) {
            image.setRGB(x, y, rgb);
            return;
        }

        var slot = dataSlot;

        // The cache is keyed by image identity. A different image replaces the slot and is
        // examined anew.
        if (slot == null || slot.image != image) {
            dataSlot = slot = slot(image, BufferedImage.TYPE_INT_ARGB);
        }

        // (x | y) >>> 9 is 0 only when both coordinates lie in 0..511. A negative value has its
        // sign bit set and fails. For x = 3, y = 2 the index is 2 * 512 + 3 = 1027.
        if (slot.data != null && (x | y) >>> 9 == 0) {
            slot.data[(y << 9) + x] = rgb;
            ++direct;
        } else {
            image.setRGB(x, y, rgb);
        }
    }

    /** Writes a pixel of the foliage image. */
    public static void foliage(final BufferedImage image, final int x, final int y, final int rgb) {
        if (!enabled) {
            image.setRGB(x, y, rgb);
            return;
        }

        var slot = foliageSlot;

        if (slot == null || slot.image != image) {
            foliageSlot = slot = slot(image, BufferedImage.TYPE_INT_RGB);
        }

        rgb24(slot, image, x, y, rgb);
    }

    /** Writes a pixel of the grass image. */
    public static void grass(final BufferedImage image, final int x, final int y, final int rgb) {
        if (!enabled) {
            image.setRGB(x, y, rgb);
            return;
        }

        var slot = grassSlot;

        if (slot == null || slot.image != image) {
            grassSlot = slot = slot(image, BufferedImage.TYPE_INT_RGB);
        }

        rgb24(slot, image, x, y, rgb);
    }

    /** Writes a pixel of the water image. */
    public static void water(final BufferedImage image, final int x, final int y, final int rgb) {
        if (!enabled) {
            image.setRGB(x, y, rgb);
            return;
        }

        var slot = waterSlot;

        if (slot == null || slot.image != image) {
            waterSlot = slot = slot(image, BufferedImage.TYPE_INT_RGB);
        }

        rgb24(slot, image, x, y, rgb);
    }

    /** Writes a pixel of the blocks image. */
    public static void blocks(final BufferedImage image, final int x, final int y, final int rgb) {
        if (!enabled) {
            image.setRGB(x, y, rgb);
            return;
        }

        var slot = blocksSlot;

        if (slot == null || slot.image != image) {
            blocksSlot = slot = slot(image, BufferedImage.TYPE_INT_RGB);
        }

        rgb24(slot, image, x, y, rgb);
    }

    private static void rgb24(final Slot slot, final BufferedImage image, final int x, final int y, final int rgb) {
        if (slot.data != null && (x | y) >>> 9 == 0) {
            // An RGB image stores no alpha, so it is cleared here: 0xFF336699 is stored as
            // 0x336699. The setRGB path gets the colour unmasked.
            slot.data[(y << 9) + x] = rgb & 0xFFFFFF;
            ++direct;
        } else {
            image.setRGB(x, y, rgb);
        }
    }

    /** Drops the cached slots and the counter. */
    public static void reset() {
        // Slots hold the images and their arrays, so clearing them releases both.
        blocksSlot = null;
        waterSlot = null;
        grassSlot = null;
        foliageSlot = null;
        dataSlot = null;
        direct = 0;
    }
}
