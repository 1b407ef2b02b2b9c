// Stand-in for All The Leaks's dev.uncandango.alltheleaks.events.common.GameBusEvent, written from this mod's calls.
package dev.uncandango.alltheleaks.events.common;

public class GameBusEvent {
}
