// Stand-in for Torchmaster's net.xalcon.torchmaster.Torchmaster, written from this mod's calls.
package net.xalcon.torchmaster;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public class Torchmaster {
    /** The entity types mega torches block. */
    public static final class MegaTorchFilterRegistry {
        private static final Set<ResourceLocation> ENTITIES = ConcurrentHashMap.newKeySet();

        private MegaTorchFilterRegistry() {
        }

        public static void registerEntity(ResourceLocation type) {
            ENTITIES.add(type);
        }

        public static boolean containsEntity(ResourceLocation type) {
            return ENTITIES.contains(type);
        }
    }
}
