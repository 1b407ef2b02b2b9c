// Stand-in for Reliquary's reliquary.items.MobCharmRegistry, written from this mod's calls.
package reliquary.items;

public class MobCharmRegistry {
}
