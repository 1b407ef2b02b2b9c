// Stand-in for Forge's net.minecraftforge.event.TagsUpdatedEvent, written from this mod's calls.
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.Event;

public class TagsUpdatedEvent extends Event {
}
