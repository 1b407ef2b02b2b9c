package bons.furious.patch.vanilla_template_memory;

import com.mojang.logging.LogUtils;

import net.minecraft.core.BlockPos;

import org.slf4j.Logger;

/**
 * Shares one {@code BlockPos} per cell of a 64-block cube among structure templates. Positions
 * outside that cube, or all positions while the switch is off, are created as usual. On by
 * default. Disable with {@code -Dbons_and_furious.templatePositionShare=false}.
 */
public final class TemplatePositions {
	private static final Logger LOGGER = LogUtils.getLogger();

	/**
	 * Any value other than "false", in any case, leaves the switch on.
	 */
	public static volatile boolean enabled = !"false".equalsIgnoreCase(
			System.getProperty("bons_and_furious.templatePositionShare", "true"));

	private static final int BITS = 6;

	private static final int SIZE = 1 << BITS;

	private static final int MASK = SIZE - 1;

	private TemplatePositions() {
	}

	public static BlockPos at(final int x, final int y, final int z) {
		// Any bit above the low six, including the sign bit of a negative value, puts the point
		// outside 0..63. For example, 64 sets bit 6 and -1 sets every high bit.
		final int outside = x | y | z;
		if (!enabled || (outside & ~MASK) != 0) {
			return new BlockPos(x, y, z);
		}

		// The index must match the layout in fill(), which is y*4096 + x*64 + z. For example,
		// (x=1, y=2, z=3) gives 8192 + 64 + 3 = 8259.
		return Table.POSITIONS[(y << (2 * BITS)) | (x << BITS) | z];
	}

	// Holder class, so the table is only built on first use.
	private static final class Table {
		static final BlockPos[] POSITIONS = fill();

		private static BlockPos[] fill() {
			// This is 64^3 = 262144 entries, built all at once.
			final int side = SIZE * SIZE * SIZE;
			final BlockPos[] positions = new BlockPos[side];

			for (int y = 0; y < SIZE; y++) {
				for (int x = 0; x < SIZE; x++) {
					for (int z = 0; z < SIZE; z++) {
						positions[(y << (2 * BITS)) | (x << BITS) | z] = new BlockPos(x, y, z);
					}
				}
			}

			LOGGER.info("Bons and Furious: vanilla_template_position_share applies (structure templates share their block positions)");

			return positions;
		}
	}

	/**
	 * Calling this forces the table and its log line, even when the switch is off.
	 */
	public static int filled() {
		return Table.POSITIONS.length;
	}
}
