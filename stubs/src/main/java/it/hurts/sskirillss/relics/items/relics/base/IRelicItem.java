// Stand-in for Relics' it.hurts.sskirillss.relics.items.relics.base.IRelicItem, written from this mod's calls.
package it.hurts.sskirillss.relics.items.relics.base;

public interface IRelicItem {
}
