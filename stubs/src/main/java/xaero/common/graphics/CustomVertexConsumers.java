// Stand-in for Xaero's Minimap's xaero.common.graphics.CustomVertexConsumers, written from this mod's calls.
package xaero.common.graphics;

public class CustomVertexConsumers {
}
