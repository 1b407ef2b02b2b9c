// Stand-in for Presence Footsteps' eu.ha3.presencefootsteps.sound.SoundEngine, written from this mod's calls.
package eu.ha3.presencefootsteps.sound;

public class SoundEngine {
}
