// Stand-in for Companions' dev.xylonity.companions.mixin.LevelAccessor, written from this mod's calls.
package dev.xylonity.companions.mixin;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.entity.LevelEntityGetter;

public interface LevelAccessor {
    LevelEntityGetter<Entity> companions$getEntities();
}
