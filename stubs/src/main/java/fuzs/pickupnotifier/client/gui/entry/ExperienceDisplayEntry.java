// Stand-in for Pick Up Notifier's fuzs.pickupnotifier.client.gui.entry.ExperienceDisplayEntry, written from this mod's calls.
package fuzs.pickupnotifier.client.gui.entry;

public class ExperienceDisplayEntry {
}
