// Stand-in for Subtle Effects' einstein.subtle_effects.ticking.tickers.geyser.GeyserType, written from this mod's calls.
// Its types are the ones made here, in the order made.
package einstein.subtle_effects.ticking.tickers.geyser;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.level.block.Block;

public final class GeyserType {
    private static final List<GeyserType> TYPES = new ArrayList<>();

    public final Supplier<List<Block>> spawnableBlocks;

    public GeyserType(Supplier<List<Block>> spawnableBlocks) {
        this.spawnableBlocks = spawnableBlocks;
        TYPES.add(this);
    }

    public static GeyserType[] values() {
        return TYPES.toArray(new GeyserType[0]);
    }
}
