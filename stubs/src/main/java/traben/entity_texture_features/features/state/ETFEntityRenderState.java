// Stand-in for Entity Texture Features's traben.entity_texture_features.features.state.ETFEntityRenderState, written from this mod's calls.
package traben.entity_texture_features.features.state;

public class ETFEntityRenderState {
}
