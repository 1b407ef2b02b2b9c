// Stand-in for Ars Elemental's alexthw.ars_elemental.event.DamageEvents, written from this mod's calls.
package alexthw.ars_elemental.event;

public class DamageEvents {
}
