// Stand-in for Simply Swords's net.sweenus.simplyswords.item.custom.EmberlashSwordItem, written from this mod's calls.
package net.sweenus.simplyswords.item.custom;

public class EmberlashSwordItem {
}
