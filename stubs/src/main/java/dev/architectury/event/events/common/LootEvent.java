// Stand-in for Architectury's dev.architectury.event.events.common.LootEvent, written from this mod's calls.
package dev.architectury.event.events.common;

import net.minecraft.world.level.storage.loot.LootPool;

public interface LootEvent {
    /** What a loot table modification hook is handed to add to the table. */
    interface LootTableModificationContext {
        /** Adds a pool to the table. */
        void addPool(LootPool.Builder pool);
    }
}
