package bons.furious.patch.powah_coo49;

import com.google.common.primitives.Ints;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.ForgeCapabilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import owmii.powah.forge.EmptyEnergyStorage;

/**
 * Charges the items in an energy hopper's neighbouring container with a plain
 * loop over its slots instead of a stream.
 */
public final class PowahContainerCharge {

    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.powahContainerChargeStreamless", "true"));

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    private static final ItemStack[] NONE = new ItemStack[0];

    private static volatile boolean announced;
    private static volatile boolean announcedIdle;

    private PowahContainerCharge() {
    }

    /**
     * Offers each non-empty stack, in slot order, at most {@code rate} units and
     * no more than what is left of {@code limit}; returns the total accepted.
     */
    public static long charge(Container container, long rate, long limit, boolean idle) {
        // Each mode logs its own message once.
        if (!idle) {
            if (!announced) {
                announce();
            }
        } else if (!announcedIdle) {
            announceIdle();
        }

        // Read all slots first, then charge them.
        final int count = container.m_6643_();
        // An empty container shares the zero-length array instead of allocating one.
        final ItemStack[] stacks = count > 0 ? new ItemStack[count] : NONE;
        for (int i = 0; i < count; i++) {
            stacks[i] = container.m_8020_(i);
        }

        long charged = 0L;

        for (ItemStack stack : stacks) {
            // Empty slots are never offered energy.
            if (stack.m_41619_()) {
                continue;
            }
            charged += stack.getCapability(ForgeCapabilities.ENERGY)
                    // A stack without energy capability takes nothing.
                    .orElse(EmptyEnergyStorage.INSTANCE)
                    .receiveEnergy(Ints.saturatedCast(Math.min(rate, limit - charged)), false);
        }

        // A non-idle pass always marks the container changed, even when nothing was accepted.
        if (!idle || charged > 0L) {
            /*
             * An idle pass marks the container changed only when something was
             * accepted.
             */
            container.m_6596_();
        }

        return charged;
    }

    private static void announce() {
        announced = true;
        LOGGER.info("Bons and Furious: powah_container_charge_streamless applies (Energy Hopper charging walks the container's slots without building a stream and a list)");
    }

    private static void announceIdle() {
        announcedIdle = true;
        LOGGER.info("Bons and Furious: powah_container_charge_idle_skip applies (an Energy Hopper with no energy or no charge rate leaves its container alone; the container is marked changed only when something was charged)");
    }
}
