// Stand-in for Minecraft's net.minecraft.world.item.BannerItem, written from this mod's calls.
package net.minecraft.world.item;

public class BannerItem extends Item {
}
