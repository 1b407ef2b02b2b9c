/*
 * Tests RegionWriteDirect, which writes a pixel straight into the int array behind a 512 by 512
 * image and counts each such write in direct. Other images and a disabled switch go through setRGB
 * instead. MapWritingOff drops map tasks and rerenders while enabled. reset() restores the static
 * counter and switches after each test.
 */
package bons.furious.patch.ftbchunks_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class FtbChunksMapTest {
    @AfterEach
    void reset() {
        // Clears the direct-write count and turns both switches back on.
        RegionWriteDirect.reset();
        RegionWriteDirect.enabled = true;
        MapWritingOff.enabled = true;
    }

    static int[] data(BufferedImage image) {
        // The int array behind a TYPE_INT image, which the direct writes target.
        return ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
    }

    @Test
    void aRegionPixelIsWrittenIntoTheBackingArray() {
        BufferedImage image = new BufferedImage(512, 512, BufferedImage.TYPE_INT_ARGB);
        RegionWriteDirect.data(image, 3, 2, 0xFF336699);
        assertEquals(1, RegionWriteDirect.direct);
        // Pixel (3, 2) is at index 2*512+3, which is 1027.
        assertEquals(0xFF336699, data(image)[1027]);
        assertEquals(0xFF336699, image.getRGB(3, 2));
    }

    @Test
    void rgbImagesLoseTheAlphaAndOtherImagesOrSpotsGoThroughSetRgb() {
        BufferedImage grass = new BufferedImage(512, 512, BufferedImage.TYPE_INT_RGB);
        RegionWriteDirect.grass(grass, 3, 2, 0xFF336699);
        // An RGB image keeps only the low 24 bits of the colour, so the alpha byte is dropped.
        assertEquals(0x336699, data(grass)[1027]);
        BufferedImage small = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        // A 16 by 16 image is not written directly, so its pixel goes through setRGB and direct
        // does not grow.
        RegionWriteDirect.water(small, 1, 1, 0xFF112233);
        // a spot outside the image fails in setRGB, as the unpatched write does
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> RegionWriteDirect.blocks(grass, -1, 0, 0));
        assertEquals(1, RegionWriteDirect.direct);
        assertEquals(0xFF112233, small.getRGB(1, 1));
        // With the switch off even a 512 image goes through setRGB, so the count stays at 1.
        RegionWriteDirect.enabled = false;
        RegionWriteDirect.foliage(grass, 4, 2, 0xFF445566);
        assertEquals(1, RegionWriteDirect.direct);
        assertEquals(0xFF445566, grass.getRGB(4, 2));
    }

    @Test
    void mapWritingIsDroppedUnlessSwitchedOff() {
        // While enabled, both map tasks and rerenders are dropped, and turning the switch off
        // keeps them.
        assertTrue(MapWritingOff.dropTask());
        assertTrue(MapWritingOff.dropRerender());
        MapWritingOff.enabled = false;
        assertFalse(MapWritingOff.dropTask());
        assertFalse(MapWritingOff.dropRerender());
    }
}
