// Stand-in for Minecraft's net.minecraft.client.renderer.entity.ItemEntityRenderer, written from this mod's calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.item.ItemStack;

public class ItemEntityRenderer {
    /** getRenderAmount: how many copies of the stack's model are drawn (rendering: one here). */
    protected int m_115042_(ItemStack stack) {
        // Always 1 here whatever the stack's count; Minecraft draws more copies for larger stacks.
        return 1;
    }
}
