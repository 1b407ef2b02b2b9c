// Stand-in for Xaero's Minimap's xaero.common.graphics.renderer.multitexture.MultiTextureRenderTypeRendererProvider, written from this mod's calls.
package xaero.common.graphics.renderer.multitexture;

public class MultiTextureRenderTypeRendererProvider {
}
