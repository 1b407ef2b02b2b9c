// Stand-in for Minecraft's net.minecraft.world.item.Items, written from this mod's calls.
package net.minecraft.world.item;

public final class Items {
    private Items() {
    }

    /** AIR */
    public static final Item f_41852_ = new Item();
}
