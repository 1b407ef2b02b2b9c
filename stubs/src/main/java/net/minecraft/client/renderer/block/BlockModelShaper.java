// Stand-in for Minecraft's net.minecraft.client.renderer.block.BlockModelShaper, written from this mod's calls.
package net.minecraft.client.renderer.block;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.state.BlockState;

public class BlockModelShaper {
    /** modelByStateCache */
    private final Map<BlockState, BakedModel> f_110878_ = new IdentityHashMap<>();

    /** getBlockModel */
    public BakedModel m_110893_(BlockState state) {
        // Always null here, since nothing fills the cache; Minecraft falls back to the missing
        // model.
        return f_110878_.get(state);
    }
}
