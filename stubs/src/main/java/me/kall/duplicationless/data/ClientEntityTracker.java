// Stand-in for Duplicationless's me.kall.duplicationless.data.ClientEntityTracker, written from this mod's calls.
package me.kall.duplicationless.data;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public class ClientEntityTracker {
    public static class ClientFilterable {
        /** The ids of the client filters the entity matches (the stand-in has no filters). */
        public static ObjectList<ResourceLocation> getMatched(Entity entity) {
            return new ObjectArrayList<>();
        }
    }
}
