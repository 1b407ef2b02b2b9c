// Stand-in for Entity Texture Features's traben.entity_texture_features.features.state.ETFEntityRenderState, written from this mod's calls.
package traben.entity_texture_features.features.state;

import java.util.UUID;

public class ETFEntityRenderState {
    private final UUID uuid;

    public ETFEntityRenderState(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID uuid() {
        return uuid;
    }
}
