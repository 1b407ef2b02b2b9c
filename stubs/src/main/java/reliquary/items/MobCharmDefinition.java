// Stand-in for Reliquary's reliquary.items.MobCharmDefinition, written from this mod's calls.
package reliquary.items;

public class MobCharmDefinition {
}
