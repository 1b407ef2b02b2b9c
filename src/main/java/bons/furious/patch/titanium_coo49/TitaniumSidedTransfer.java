package bons.furious.patch.titanium_coo49;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.CompoundContainer;
import net.minecraft.world.Container;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.wrapper.InvWrapper;
import net.minecraftforge.items.wrapper.SidedInvWrapper;

import org.apache.logging.log4j.LogManager;

/**
 * Lets a sided push or pull from an empty slot skip the destination scan,
 * except for vanilla containers that may still fill when read because a loot
 * table is pending, or whose loot state cannot be read.
 */
public final class TitaniumSidedTransfer {
    private TitaniumSidedTransfer() {
    }

    public static volatile boolean enabled =
        !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.titaniumSidedTransferEmptySkip", "true"));

    /**
     * A plain long, so concurrent skips may lose counts.
     */
    public static long skipped;

    private static volatile boolean announced;

    /**
     * These four are either all set or all null; the catch resets any that succeeded before the
     * failure.
     */
    private static final MethodHandle SIDED_INV;
    private static final MethodHandle LOOT_TABLE;
    private static final MethodHandle FIRST_HALF;
    private static final MethodHandle SECOND_HALF;

    static {
        MethodHandle sidedInv = null;
        MethodHandle lootTable = null;
        MethodHandle first = null;
        MethodHandle second = null;
        try {
            MethodHandles.Lookup lookup = MethodHandles.lookup();
            sidedInv = MethodHandles.privateLookupIn(SidedInvWrapper.class, lookup)
                .findGetter(SidedInvWrapper.class, "inv", WorldlyContainer.class);
            lootTable = MethodHandles.privateLookupIn(RandomizableContainerBlockEntity.class, lookup)
                .findGetter(RandomizableContainerBlockEntity.class, "f_59605_", ResourceLocation.class);
            MethodHandles.Lookup compound = MethodHandles.privateLookupIn(CompoundContainer.class, lookup);
            first = compound.findGetter(CompoundContainer.class, "f_18910_", Container.class);
            second = compound.findGetter(CompoundContainer.class, "f_18911_", Container.class);
        } catch (Throwable failure) {
            // With every handle null, sided wrappers and plain wrappers both count as filling on
            // read, so the scan is kept.
            second = null;
            first = null;
            lootTable = null;
            sidedInv = null;
            LogManager.getLogger("Bons and Furious").warn(
                "Bons and Furious: titanium_sided_transfer_empty_skip keeps the destination scan for vanilla containers (their loot state cannot be read: {})",
                failure.toString());
        }
        SIDED_INV = sidedInv;
        LOOT_TABLE = lootTable;
        FIRST_HALF = first;
        SECOND_HALF = second;
    }

    /**
     * True when the handler wraps a container that may fill when read, or
     * whose state cannot be inspected; false for other handlers.
     */
    public static boolean fillsOnRead(IItemHandler handler) {
        try {
            Container inner;
            if (handler instanceof InvWrapper wrapper) {
                inner = wrapper.getInv();
            } else if (handler instanceof SidedInvWrapper) {
                if (SIDED_INV == null) {
                    // Without the handle the wrapped container cannot be read, so it is assumed to
                    // fill.
                    return true;
                }
                // invokeExact needs the exact (SidedInvWrapper)WorldlyContainer type, so both
                // casts must stay or the call throws.
                inner = (WorldlyContainer) SIDED_INV.invokeExact((SidedInvWrapper) handler);
            } else {
                return false;
            }
            // A null LOOT_TABLE means the loot state cannot be read, which counts as pending.
            return LOOT_TABLE == null || lootPending(inner, 0);
        } catch (Throwable failure) {
            // Any failure while reading keeps the destination scan.
            return true;
        }
    }

    /**
     * True when the container still has a loot table to roll. A compound is
     * checked through both halves; nesting deeper than three levels counts as
     * pending.
     */
    private static boolean lootPending(Container inner, int depth) throws Throwable {
        // depth starts at 0. A compound at depth 4 returns true without being opened, so at most
        // four compound levels are read.
        if (inner instanceof RandomizableContainerBlockEntity host) {
            // A non-null loot table id means the loot has not been rolled yet. The cast is
            // required for invokeExact.
            return (ResourceLocation) LOOT_TABLE.invokeExact(host) != null;
        }
        if (inner instanceof CompoundContainer compound) {
            return depth > 3
                || lootPending((Container) FIRST_HALF.invokeExact(compound), depth + 1)
                || lootPending((Container) SECOND_HALF.invokeExact(compound), depth + 1);
        }
        // Other containers have no pending loot here.
        return false;
    }

    /**
     * Neither the counter nor the announcement is synchronized, so racing threads may lose counts
     * or log the line twice.
     */
    public static void skipped() {
        skipped++;
        if (!announced) {
            announced = true;
            LogManager.getLogger("Bons and Furious").info(
                "Bons and Furious: titanium_sided_transfer_empty_skip applies (a sided push or pull from an empty slot no longer scans the destination)");
        }
    }
}
