package bons.furious.patch.mcreator_item_animation;

import com.mojang.logging.LogUtils;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.TickEvent;

import org.slf4j.Logger;

import software.bernie.geckolib.animatable.GeoItem;

/**
 * Lets MCreator held-item animation handlers return early on player ticks
 * where no {@link GeoItem} is held during the start phase.
 */
public final class ItemAnimationIdle {

    static final Logger LOGGER = LogUtils.getLogger();
    /** Name used in the announcement and the warnings. */
    public static final String KEY = "mcreator_item_animation_idle";
    /**
     * Read once at class initialization, with the same rule as Caller: only "false", in any case,
     * disables it. Volatile so a later switch is seen by every thread.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious." + "mcreatorItemAnimationIdle", "true"));
    /**
     * Shared by every handler that calls this class, so one announcement covers all mods.
     */
    private static volatile boolean announced;

    private ItemAnimationIdle() {
    }

    /**
     * @param event the tick
     * @return {@code true} when the body can be skipped
     */
    public static boolean idle(TickEvent.PlayerTickEvent event) {
        if (!enabled) {
            return false;
        }
        Player player = event.player;
        Item mainItem = player.m_21205_().m_41720_();
        Item offhandItem = player.m_21206_().m_41720_();
        // Same test as AnimationGuards.Caller.idle: START with a GeoItem in either hand keeps the
        // body, and everything else is idle.
        if (event.phase == TickEvent.Phase.START
                && (mainItem instanceof GeoItem || offhandItem instanceof GeoItem)) {
            return false;
        }
        if (!announced) {
            announce();
        }
        return true;
    }

    private static void announce() {
        announced = true;
        LOGGER.info("Bons and Furious: {} applies ({})", KEY,
                "MCreator held-item animation handlers return before copying the hands when they cannot act");
    }
}
