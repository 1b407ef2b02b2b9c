package bons.furious.patch.cognition_coo49;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;

/**
 * Owner check for Cognition's tooltip handlers: stacks whose item is not created by the
 * {@code experienceobelisk} mod are reported as foreign.
 */
public final class TooltipOwner {
    private TooltipOwner() {
    }

    /**
     * Read once at class load and then only via this volatile field. Only "false" turns it off.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.cognitionTooltipOwnerFirst", "true"));

    static final String OWNER = "experienceobelisk";

    /** True when enabled and the stack's creator mod is not Cognition. */
    public static boolean foreign(ItemTooltipEvent event) {
        // When off, nothing is reported as foreign.
        if (!enabled)
            return false;
        ItemStack stack = event.getItemStack();
        // A null creator id counts as foreign.
        return !OWNER.equals(stack.m_41720_().getCreatorModId(stack));
    }
}
