package bons.furious.patch.l2complements_coo49;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Lets L2 Complements skip its tooltip handling when no tooltip line carries one of its
 * enchantment description keys.
 *
 * <p>Enabled by default; the {@code bons_and_furious.l2complementsTooltipLinePrecheck} system
 * property disables it.
 */
public final class TooltipPrecheck {
	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

	public static volatile boolean enabled = !"false".equalsIgnoreCase(
		System.getProperty("bons_and_furious.l2complementsTooltipLinePrecheck", "true"));

	private TooltipPrecheck() {
	}

	/** True when the patch is off or some line may be an L2 Complements description. */
	@SuppressWarnings("unused")
	public static boolean mayChange(ItemTooltipEvent event) {
		// When disabled, every tooltip is treated as possibly changed.
		return !enabled || !nothingToChange(event);
	}

	/** True when no tooltip line has an L2 Complements enchantment description key. */
	@SuppressWarnings("unused")
	public static boolean nothingToChange(ItemTooltipEvent event) {
		List<Component> tooltip = event.getToolTip();
		int n = tooltip.size();
		for (int i = 0; i < n; i++) {
			var line = tooltip.get(i);
			// A literal line is looked through to its sibling when it has exactly one.
			ComponentContents contents = line.m_214077_();
			// Other literal lines, with zero or several siblings, are skipped.
			if (contents instanceof LiteralContents) {
				var siblings = line.m_7360_();
				if (siblings.size() != 1) {
					continue;
				}
				contents = siblings.get(0).m_214077_();
			}
			// The first candidate line ends the scan. Counting and the announcement happen only
			// for a tooltip with no candidate.
			if (contents instanceof TranslatableContents translatable && candidate(translatable.m_237508_())) return false;
		}

		// This is a plain increment, so concurrent calls may lose counts.
		skipped += 1;
		if (!announced) {
			announced = true;
			LOGGER.info("Bons and Furious: l2complements_tooltip_line_precheck applies " +
				"(L2 Complements reads an enchanted item's tooltip only when it has its own description lines)");
		}
		return true;
	}

	/**
	 * Whether the key has the form {@code enchantment.l2complements.<name>.desc}; index 12 is
	 * the first character after {@code enchantment.}.
	 */
	static boolean candidate(String key) {
		// Thirty is the shortest key holding both the 26-character prefix and the 5-character
		// suffix when they share the dot. It also guarantees that index 12 exists. The charAt test
		// rejects most keys before startsWith runs.
		return key.length() >= 30 && key.charAt(12) == 'l' &&
			key.startsWith("enchantment.l2complements.") && key.endsWith(".desc");
	}

	/** Tooltips found with nothing to change. */
	public static long skipped;

	private static volatile boolean announced;
}
