// Stand-in for Architectury's dev.architectury.event.events.common.LootEvent, written from this mod's calls.
package dev.architectury.event.events.common;

public interface LootEvent {
    /** What a loot table modification hook is handed to add to the table. */
    interface LootTableModificationContext {
    }
}
