// Stand-in for Xaero's Minimap's xaero.common.graphics.ImprovedFramebuffer, written from this mod's calls.
package xaero.common.graphics;

import com.mojang.blaze3d.pipeline.RenderTarget;

public class ImprovedFramebuffer extends RenderTarget {
}
