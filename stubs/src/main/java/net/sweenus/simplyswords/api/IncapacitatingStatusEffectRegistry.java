// Stand-in for Simply Swords's net.sweenus.simplyswords.api.IncapacitatingStatusEffectRegistry, written from this mod's calls.
package net.sweenus.simplyswords.api;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public final class IncapacitatingStatusEffectRegistry {
    /** The ids of the registered incapacitating effects. */
    private static final Set<ResourceLocation> EFFECTS = new HashSet<>();

    private IncapacitatingStatusEffectRegistry() {
    }

    /** Registers an incapacitating effect id. */
    public static synchronized void register(ResourceLocation effect) {
        EFFECTS.add(effect);
    }
}
