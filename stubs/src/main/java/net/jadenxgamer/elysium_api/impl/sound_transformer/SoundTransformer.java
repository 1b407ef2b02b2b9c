// Stand-in for Elysium API's net.jadenxgamer.elysium_api.impl.sound_transformer.SoundTransformer, written from this mod's calls.
package net.jadenxgamer.elysium_api.impl.sound_transformer;

import net.minecraft.core.HolderSet;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;

public record SoundTransformer(HolderSet<Block> blocks, SoundType sound) {
    public SoundType toSoundType() {
        return sound;
    }
}
