// Stand-in for All The Leaks's dev.uncandango.alltheleaks.events.common.ModEvent, written from this mod's calls.
package dev.uncandango.alltheleaks.events.common;

public class ModEvent {
}
