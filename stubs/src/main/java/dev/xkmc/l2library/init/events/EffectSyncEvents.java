// Stand-in for L2 Library's dev.xkmc.l2library.init.events.EffectSyncEvents, written from this mod's calls.
package dev.xkmc.l2library.init.events;

public class EffectSyncEvents {
}
