// Stand-in for Forge's net.minecraftforge.client.event.RegisterKeyMappingsEvent, written from this mod's calls.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

/**
 * Has no register method, unlike Forge.
 */
public class RegisterKeyMappingsEvent extends Event {
}
