// Stand-in for Ice and Fire's com.github.alexthe666.iceandfire.entity.IafEntityRegistry, written from this mod's calls.
package com.github.alexthe666.iceandfire.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraftforge.registries.RegistryObject;

public class IafEntityRegistry {
    /**
     * All null here; Ice and Fire registers them.
     */
    public static RegistryObject<EntityType<EntityDragonBase>> FIRE_DRAGON;
    public static RegistryObject<EntityType<EntityDragonBase>> ICE_DRAGON;
    public static RegistryObject<EntityType<EntityDragonBase>> LIGHTNING_DRAGON;
}
