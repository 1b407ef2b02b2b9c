// Stand-in for Reliquary's reliquary.items.MobCharmItem, written from this mod's calls.
package reliquary.items;

public class MobCharmItem {
}
