// Stand-in for Duplicationless's me.kall.duplicationless.data.EntityTracker, written from this mod's calls.
package me.kall.duplicationless.data;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public class EntityTracker {
    public static class Filterable {
        /** The ids of the filters the entity matches (the stand-in has no filters). */
        public static ObjectList<ResourceLocation> getMatched(Entity entity) {
            return new ObjectArrayList<>();
        }
    }
}
