// Stand-in for Deeper and Darker's com.kyanite.deeperdarker.content.DDBlocks, written from this mod's calls.
package com.kyanite.deeperdarker.content;

import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.RegistryObject;

public class DDBlocks {
    public static final RegistryObject<Block> CRYSTALLIZED_AMBER = RegistryObject.standIn(new Block());
    public static final RegistryObject<Block> ICE_LILY = RegistryObject.standIn(new Block());
    public static final RegistryObject<Block> ANCIENT_VASE = RegistryObject.standIn(new Block());
}
