// Stand-in for Forge's net.minecraftforge.registries.IdMappingEvent, written from this mod's calls.
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;

public class IdMappingEvent extends Event {
}
