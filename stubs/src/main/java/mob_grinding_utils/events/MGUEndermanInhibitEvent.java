// Stand-in for Mob Grinding Utils' mob_grinding_utils.events.MGUEndermanInhibitEvent, written from this mod's calls.
package mob_grinding_utils.events;

public class MGUEndermanInhibitEvent {
}
