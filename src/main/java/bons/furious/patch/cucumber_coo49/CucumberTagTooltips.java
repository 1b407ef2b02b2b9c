package bons.furious.patch.cucumber_coo49;

import com.blakebr0.cucumber.config.ModConfigs;
import com.blakebr0.cucumber.helper.FluidHelper;
import com.blakebr0.cucumber.lib.Tooltips;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;

import org.apache.logging.log4j.LogManager;

/**
 * The whole-item half of {@code bons_and_furious.cucumberTagTooltipPresenceFirst}.
 *
 * <p>Decides whether the "hold CTRL for tags" line is shown, i.e. whether the stack has any tag at
 * all, without building the block and item tag lists: the block and item tag streams are only asked
 * for their first element, and the fluid tags are only checked when neither has one.
 */
public final class CucumberTagTooltips {

	/**
	 * Any value other than "false" (case ignored) keeps this on, and so does an unset property.
	 */
	public static volatile boolean enabled = !"false".equalsIgnoreCase(
			System.getProperty("bons_and_furious.cucumberTagTooltipPresenceFirst", "true"));

	private static volatile boolean announced;

	private CucumberTagTooltips() {
	}

	/** true: the prompt decision is owned here, the baseline tail must not run. */
	public static boolean handled(ItemTooltipEvent event) {
		// Returning false hands the whole prompt decision back to the caller's own code.
		if (!enabled || !ModConfigs.ENABLE_TAG_TOOLTIPS.get()) {
			return false;
		}
		Minecraft client = Minecraft.m_91087_();
		if (!client.f_91066_.f_92125_ || Screen.m_96637_()) {
			return false; // without advanced tooltips or with ctrl held the caller's own handling runs
		}
		ItemStack stack = event.getItemStack();
		boolean tagged = false;
		Block block = Block.m_49814_(stack.m_41720_());
		// findAny stops at the first tag, so no list is built; item tags are only asked when the
		// block check finds nothing.
		if (block != Blocks.f_50016_ && block.m_49966_().m_204343_().findAny().isPresent()) {
			tagged = true;
		} else if (stack.m_204131_().findAny().isPresent()) {
			tagged = true;
		}
		// the fluid tags are fetched either way; they only decide when nothing else is tagged
		var fluidTags = FluidHelper.getFluidTags(stack);
		if (!tagged) {
			for (List<?> own : fluidTags.values()) {
				if (!own.isEmpty()) {
					tagged = true;
					break;
				}
			}
		}
		// At most one prompt line is added; no tag names are listed here.
		if (tagged) {
			event.getToolTip().add(Tooltips.HOLD_CTRL_FOR_TAGS.build());
		}
		if (!announced) {
			announced = true;
			LogManager.getLogger("Bons and Furious").info("Bons and Furious: cucumber_tag_tooltip_presence_first "
					+ "applies (the tag tooltip line is decided without building the tag lists)");
		}
		// True even when nothing is tagged, so the caller adds no prompt line of its own for this
		// stack.
		return true;
	}

}
