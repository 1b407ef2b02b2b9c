// Stand-in for Brutality's net.goo.brutality.registry.BrutalityCapabilities, written from this mod's calls.
package net.goo.brutality.registry;

import net.goo.brutality.entity.capabilities.EntityCapabilities;
import net.minecraftforge.common.capabilities.Capability;

public class BrutalityCapabilities {
    public static final Capability<?> ENTITY_EFFECT_CAP = new Capability<EntityCapabilities.EntityEffectCap>("BrutalityCapabilities.ENTITY_EFFECT_CAP");
}
