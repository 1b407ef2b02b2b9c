// Stand-in for Hostile Neural Networks's dev.shadowsoffire.hostilenetworks.data.DataModel, written from this mod's calls.
package dev.shadowsoffire.hostilenetworks.data;

import java.util.List;
import net.minecraft.world.entity.EntityType;

public record DataModel(EntityType<?> type, List<EntityType<?>> subtypes, int dataPerKill) {
    public int getDataPerKill(ModelTier tier) {
        return dataPerKill;
    }
}
