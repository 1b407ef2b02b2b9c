package bons.furious.patch.fusion;

import net.minecraft.client.renderer.RenderType;

/** Maps chunk render layers to their chunk layer id plus one; other objects map to null. */
public final class ChunkLayerIds {
  public static volatile boolean enabled =
      !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.fusionChunkLayerId", "true"));

  private ChunkLayerIds() {}

  public static boolean isChunkLayer(Object renderType) {
    return renderType instanceof RenderType type && type.getChunkLayerId() >= 0;
  }

  /**
   * Layer id 0 becomes 1; objects that are not a RenderType, and negative ids, give null.
   */
  public static Integer id(Object renderType) {
    int id = renderType instanceof RenderType type ? type.getChunkLayerId() : -1;
    return id >= 0 ? Integer.valueOf(id + 1) : null;
  }
}
