/*
 * Batches FTB Chunks minimap rebuild uploads. It intercepts 16x16 level-0 sub-image uploads whose
 * offsets lie on a 15x15 grid of tiles and records them, in row-major order, into static parallel
 * arrays. When the last tile arrives, finish checks that each source image's tiles form a filled
 * rectangle whose unpack offsets move 16 pixels per tile. It then uploads one rectangle per image
 * instead of one call per tile. Any upload that breaks the sequence, changes blur or needs a fifth
 * image first replays the recorded tiles one by one, then runs as given.
 */
package bons.furious.patch.ftbchunks_minimap_c49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Arrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Coalesces the 15x15 tile uploads of an FTB Chunks minimap rebuild into a few rectangle uploads. */
public final class MinimapUploadCoalesce {
  private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
  /**
   * Any property value other than "false", in any case, leaves coalescing on.
   */
  public static volatile boolean enabled =
      !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.ftbchunksMinimapUploadCoalesce", "true"));
  /**
   * Statistics counters are plain longs, bumped without synchronization.
   */
  public static long rebuilds;
  public static long tiles;
  public static long rectangles;
  public static long singles;
  public static long fallbacks;
  private static volatile boolean announced;
  /**
   * Distinct source images seen in the current rebuild; a tile's slot is its index here, capped at
   * four.
   */
  private static final NativeImage[] IMAGES = new NativeImage[4];
  private static int images;
  /**
   * Parallel arrays indexed by record order, one entry per recorded tile, up to 225.
   */
  private static final int[] TILE_SLOT = new int[15 * 15];
  private static final int[] TILE_X = new int[15 * 15];
  private static final int[] TILE_Z = new int[15 * 15];
  private static final int[] TILE_SKIP_X = new int[15 * 15];
  private static final int[] TILE_SKIP_Y = new int[15 * 15];
  private static final NativeImage[] TILE_IMAGE = new NativeImage[15 * 15];
  private static int recorded;
  /**
   * Grid index the next tile must have; a tile counts only if the indices arrive in strict
   * row-major order with no gaps.
   */
  private static int next;
  private static boolean active;
  private static boolean lastBlur;

  private MinimapUploadCoalesce() {}

  public static void upload(
      NativeImage image,
      int level,
      int xOffset,
      int yOffset,
      int unpackSkipPixels,
      int unpackSkipRows,
      int width,
      int height,
      boolean blur,
      boolean clamp,
      boolean mipmap,
      boolean autoClose,
      Operation<Void> operation) {
    // Offsets must be multiples of 16 in 0..224, so tile coordinates fall in 0..14.
    if (!enabled || level != 0 || width != 16 || height != 16 || clamp || mipmap || autoClose
        || xOffset < 0 || yOffset < 0 || xOffset > 224 || yOffset > 224
        || (xOffset & 15) != 0 || (yOffset & 15) != 0 || !RenderSystem.isOnRenderThreadOrInit()) {
      replay(operation);
      operation.call(
          image,
          level,
          xOffset,
          yOffset,
          unpackSkipPixels,
          unpackSkipRows,
          width,
          height,
          blur,
          clamp,
          mipmap,
          autoClose);
      return;
    }
    int tileX = xOffset >> 4;
    int tileZ = yOffset >> 4;
    // For example, offsets (32, 48) give tile (2, 3) and index 3 * 15 + 2 = 47.
    int index = tileZ * 15 + tileX;
    // Tile 0 starts a new rebuild, flushing any partial one left behind.
    if (index == 0) {
      replay(operation);
      clear();
      active = true;
      lastBlur = blur;
    }
    // A tile out of sequence, outside a rebuild or with a different blur flag flushes the
    // recording and uploads directly.
    if (!active || index != next || blur != lastBlur) {
      replay(operation);
      operation.call(
          image,
          level,
          xOffset,
          yOffset,
          unpackSkipPixels,
          unpackSkipRows,
          width,
          height,
          blur,
          clamp,
          mipmap,
          autoClose);
      return;
    }
    int slot = -1;
    for (int s = 0; s < images; s++) {
      if (IMAGES[s] == image) {
        slot = s;
        break;
      }
    }
    if (slot < 0) {
      // A fifth distinct image cannot be given a slot.
      if (images == 4) {
        replay(operation);
        operation.call(
            image,
            level,
            xOffset,
            yOffset,
            unpackSkipPixels,
            unpackSkipRows,
            width,
            height,
            blur,
            clamp,
            mipmap,
            autoClose);
        return;
      }
      slot = images++;
      IMAGES[slot] = image;
    }
    TILE_SLOT[recorded] = slot;
    TILE_IMAGE[recorded] = image;
    TILE_X[recorded] = tileX;
    TILE_Z[recorded] = tileZ;
    TILE_SKIP_X[recorded] = unpackSkipPixels;
    TILE_SKIP_Y[recorded] = unpackSkipRows;
    recorded++;
    next++;
    tiles++;
    // Tile 224 is the last grid cell, at (14, 14).
    if (index == 15 * 15 - 1) {
      finish(operation);
    }
  }

  private static void finish(Operation<Void> operation) {
    int[] minX = new int[4], maxX = new int[4], minZ = new int[4], maxZ = new int[4], count = new int[4],
        firstRecord = new int[4];
    Arrays.fill(minX, Integer.MAX_VALUE);
    Arrays.fill(minZ, Integer.MAX_VALUE);
    Arrays.fill(maxX, Integer.MIN_VALUE);
    Arrays.fill(maxZ, Integer.MIN_VALUE);
    Arrays.fill(firstRecord, -1);
    boolean aligned = true;
    for (int r = 0; r < recorded; r++) {
      int slot = TILE_SLOT[r];
      if (firstRecord[slot] < 0) {
        firstRecord[slot] = r;
      }
      int first = firstRecord[slot];
      // Skips must advance 16 pixels per tile relative to the slot's first tile, so the tiles are
      // contiguous in the source. If the first tile is at x 3 with skip 48, a tile at x 5 needs
      // skip 80.
      aligned &= TILE_SKIP_X[r] - TILE_SKIP_X[first] == (TILE_X[r] - TILE_X[first]) * 16;
      aligned &= TILE_SKIP_Y[r] - TILE_SKIP_Y[first] == (TILE_Z[r] - TILE_Z[first]) * 16;
      minX[slot] = Math.min(minX[slot], TILE_X[r]);
      maxX[slot] = Math.max(maxX[slot], TILE_X[r]);
      minZ[slot] = Math.min(minZ[slot], TILE_Z[r]);
      maxZ[slot] = Math.max(maxZ[slot], TILE_Z[r]);
      count[slot]++;
    }

    int[] skipX = new int[4], skipY = new int[4];
    for (int s = 0; aligned && s < images; s++) {
      int first = firstRecord[s];
      // Backs the first tile's skip out to the bounding box corner: first at x 5 with skip 80 and
      // minX 2 gives 80 + (2 - 5) * 16 = 32.
      skipX[s] = TILE_SKIP_X[first] + (minX[s] - TILE_X[first]) * 16;
      skipY[s] = TILE_SKIP_Y[first] + (minZ[s] - TILE_Z[first]) * 16;
      int w = maxX[s] - minX[s] + 1;
      int h = maxZ[s] - minZ[s] + 1;
      // Indices never repeat, so a count equal to the box area means the box has no gaps.
      aligned &= count[s] == w * h;
      aligned &= skipX[s] >= 0 && skipY[s] >= 0;
      // The rectangle must fit within m_84982_ and m_85084_ of the slot's image.
      aligned &= skipX[s] + w * 16 <= IMAGES[s].m_84982_();
      aligned &= skipY[s] + h * 16 <= IMAGES[s].m_85084_();
    }
    if (!aligned) {
      fallbacks++;
      replay(operation);
      return;
    }

    // The last record is tile (14, 14), so the last slot's filled box ends at column 14 and row
    // 14.
    int last = recorded - 1;
    int lastSlot = TILE_SLOT[last];
    for (int s = 0; s < images; s++) {
      if (s == lastSlot) {
        // The final tile is uploaded on its own below; cover the rest of this image's region around it.
        if (minZ[s] <= 13) {
          // Rows minZ through 13 across the full width, present only if the box has rows above row
          // 14.
          rect(operation, s, minX[s], minZ[s], 14, 13, skipX[s], skipY[s]);
        }
        if (minX[s] <= 13) {
          // Row 14 without its last column; skipY skips the rows above, (14 - 5) * 16 = 144 for
          // minZ 5.
          rect(operation, s, minX[s], 14, 13, 14, skipX[s], skipY[s] + (14 - minZ[s]) * 16);
        }
      } else {
        rect(operation, s, minX[s], minZ[s], maxX[s], maxZ[s], skipX[s], skipY[s]);
      }
    }
    // The closing tile goes up on its own at pixel (224, 224).
    operation.call(
        TILE_IMAGE[last],
        0,
        224,
        224,
        TILE_SKIP_X[last],
        TILE_SKIP_Y[last],
        16,
        16,
        lastBlur,
        false,
        false,
        false);
    singles++;
    rebuilds++;
    if (!announced) {
      announced = true;
      LOGGER.info("Bons and Furious: ftbchunks_minimap_upload_coalesce applies (FTB Chunks' minimap rebuild uploads at most four rectangles)");
    }
    clear();
  }

  private static void rect(
      Operation<Void> operation,
      int slot,
      int minX,
      int minZ,
      int maxX,
      int maxZ,
      int skipX,
      int skipY) {
    // Tile bounds become pixels: columns 2 to 14 give offset 32 and width 13 * 16 = 208.
    operation.call(
        IMAGES[slot],
        0,
        minX * 16,
        minZ * 16,
        skipX,
        skipY,
        (maxX - minX + 1) * 16,
        (maxZ - minZ + 1) * 16,
        lastBlur,
        false,
        false,
        false);
    rectangles++;
  }

  private static void replay(Operation<Void> operation) {
    // Each recorded tile is re-uploaded individually with the rebuild's blur flag, in record
    // order.
    if (recorded > 0) {
      for (int i = 0; i < recorded; i++) {
        operation.call(
            TILE_IMAGE[i],
            0,
            TILE_X[i] * 16,
            TILE_Z[i] * 16,
            TILE_SKIP_X[i],
            TILE_SKIP_Y[i],
            16,
            16,
            lastBlur,
            false,
            false,
            false);
      }
      fallbacks++;
    }
    clear();
  }

  private static void clear() {
    // Nulls the stored images so no reference to them remains after a rebuild.
    for (int i = 0; i < recorded; i++) {
      TILE_IMAGE[i] = null;
    }
    for (int i = 0; i < images; i++) {
      IMAGES[i] = null;
    }
    next = 0;
    images = 0;
    recorded = 0;
    active = false;
  }
}
