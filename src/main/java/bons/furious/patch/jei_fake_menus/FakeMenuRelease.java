package bons.furious.patch.jei_fake_menus;

import com.mojang.logging.LogUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicLong;

import mezz.jei.library.plugins.vanilla.anvil.AnvilHelper;
import mezz.jei.library.plugins.vanilla.grindstone.GrindstoneRecipeMaker;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;

import org.slf4j.Logger;

/**
 * Releases JEI's fake anvil and grindstone menus, and with them the player and level they hold, when the
 * client player changes or logs out. JEI's caches are cleared so the next request rebuilds them from the
 * current player.
 *
 * <ul>
 * <li>{@code bons_and_furious.jeiAnvilMenuPlayerRelease} and
 * {@code bons_and_furious.jeiGrindstoneMenuPlayerRelease} (default true) - enable the release per menu.</li>
 * <li>{@code bons_and_furious.jeiAnvilMenuPlayerRelease.shadow} (off) - keep the first released anvil menu
 * and compare costs and results computed on it against the current menu, logging mismatches (capped).</li>
 * </ul>
 */
public final class FakeMenuRelease {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Only the value "false", in any case, turns the release off; a missing or any other value
     * leaves it on.
     */
    public static volatile boolean anvilEnabled = !"false"
            .equalsIgnoreCase(System.getProperty("bons_and_furious.jeiAnvilMenuPlayerRelease", "true"));
    public static volatile boolean grindstoneEnabled = !"false"
            .equalsIgnoreCase(System.getProperty("bons_and_furious.jeiGrindstoneMenuPlayerRelease", "true"));
    /**
     * Boolean.getBoolean is true only when the property is "true" in any case, so shadow mode is
     * off by default.
     */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.jeiAnvilMenuPlayerRelease.shadow");

    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
    public static final AtomicLong RELEASED_ANVIL = new AtomicLong();
    public static final AtomicLong RELEASED_GRINDSTONE = new AtomicLong();

    /**
     * Held weakly so this class never keeps JEI's menu, or the player behind it, alive by itself.
     */
    private static volatile WeakReference<AnvilMenu> anvil = new WeakReference<>(null);
    private static volatile WeakReference<AbstractContainerMenu> grindstone = new WeakReference<>(null);
    private static volatile boolean anvilHooked;
    private static volatile boolean grindstoneHooked;
    private static volatile boolean registered;
    private static volatile boolean announcedAnvil;
    private static volatile boolean announcedGrindstone;
    private static volatile boolean registerFailed;

    private static volatile AnvilMenu shadowStock;

    private FakeMenuRelease() {
    }

    public static void anvilCreated(AnvilMenu menu) {
        anvil = new WeakReference<>(menu);
        anvilHooked = true;
        register();
    }

    public static void grindstoneCreated(AbstractContainerMenu menu) {
        grindstone = new WeakReference<>(menu);
        grindstoneHooked = true;
        register();
    }

    /**
     * Synchronized so two menus created together cannot add the listeners twice. After a failure
     * no later creation retries.
     */
    private static synchronized void register() {
        if (registered || registerFailed) {
            return;
        }
        // A failed registration only loses the release; JEI's menus then stay as shipped.
        try {
            // Lowest priority with cancelled events received, so the release runs after other
            // listeners and even when one cancels the event.
            MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, true,
                    ClientPlayerNetworkEvent.Clone.class,
                    FakeMenuRelease::onClone);
            MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, true,
                    ClientPlayerNetworkEvent.LoggingOut.class,
                    FakeMenuRelease::onLoggingOut);
            registered = true;
        } catch (RuntimeException | LinkageError e) {
            registerFailed = true;
            LOGGER.warn("Bons and Furious: jei_anvil_menu_player_release / jei_grindstone_menu_player_release could not listen for player changes; JEI's menus stay as shipped", e);
        }
    }

    public static void onClone(ClientPlayerNetworkEvent.Clone clone) {
        playerChanged(clone.getNewPlayer());
    }

    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut out) {
        playerChanged(null);
        // Drops the kept shadow menu so it does not hold the old player beyond logout.
        shadowStock = null;
    }

    /**
     * Clears JEI's cached menu when it belongs to a different player, or always when {@code player} is
     * {@code null}. After the release the reference is empty, so running it again does nothing until JEI
     * builds a new menu.
     */
    public static void playerChanged(Player player) {
        if (anvilHooked && anvilEnabled) {
            AnvilMenu current = anvil.get();
            // The owner is compared by identity. A menu with no player slot has a null owner, so
            // it is released on every player change.
            if (current != null && (player == null || ownerOf(current) != player)) {
                AnvilHelper.clearCache();
                // Emptying the reference makes a repeated event for the same change do nothing.
                anvil = new WeakReference<>(null);
                long released = RELEASED_ANVIL.incrementAndGet();
                // Only the first menu released on a player change is kept, never one released at
                // logout. It holds its old player strongly until logout.
                if (SHADOW && shadowStock == null && player != null) {
                    shadowStock = current;
                }
                // Announced once, on the first release. The counter keeps counting after that.
                if (!announcedAnvil) {
                    announcedAnvil = true;
                    LOGGER.info("Bons and Furious: jei_anvil_menu_player_release applies (JEI's fake anvil menu no longer keeps the previous player and its level; released {} so far){}",
                            released, SHADOW ? " - shadow verification on" : "");
                }
            }
        }
        if (grindstoneHooked && grindstoneEnabled) {
            AbstractContainerMenu current = grindstone.get();
            if (current != null && (player == null || ownerOf(current) != player)) {
                GrindstoneRecipeMaker.clearCache();
                grindstone = new WeakReference<>(null);
                long released = RELEASED_GRINDSTONE.incrementAndGet();
                if (!announcedGrindstone) {
                    announcedGrindstone = true;
                    LOGGER.info("Bons and Furious: jei_grindstone_menu_player_release applies (JEI's fake grindstone menu no longer keeps the previous player and its level; released {} so far)",
                            released);
                }
            }
        }
    }

    /**
     * The player whose inventory backs one of this menu's slots, or {@code null} when no slot belongs to a
     * player inventory.
     */
    public static Player ownerOf(AbstractContainerMenu menu) {
        // The first slot backed by a player inventory decides the owner.
        for (Slot slot : menu.f_38839_) {
            if (slot.f_40218_ instanceof Inventory inventory) {
                return inventory.f_35978_;
            }
        }
        return null;
    }

    /**
     * Compares the cost and result on the current anvil menu against ones computed on the kept earlier
     * menu, logging mismatches. Always returns {@code cost} unchanged.
     */
    public static int shadowCost(ItemStack left, ItemStack right, int cost) {
        AnvilMenu stock = shadowStock;
        AnvilMenu current = anvil.get();
        // Nothing to compare when no earlier menu is kept, JEI's current menu has been collected,
        // or both are the same menu.
        if (stock == null || current == null || current == stock) {
            return cost;
        }
        // The live result is read before the earlier menu is recomputed for the same inputs.
        ItemStack liveResult = current.m_38853_(2).m_7993_().m_41777_();
        AnvilMenu stockMenu = AnvilHelper.setAnvilMenu(stock, left, right);
        // A null from JEI becomes cost -1 and an empty result, so it counts as a mismatch unless
        // the live cost is also -1.
        int stockCost = stockMenu == null ? -1 : stockMenu.m_39028_();
        ItemStack stockOutput = stockMenu == null ? ItemStack.f_41583_ : stockMenu.m_38853_(2).m_7993_();
        SHADOW_CHECKS.incrementAndGet();

        if (stockCost != cost || !ItemStack.m_41728_(liveResult, stockOutput)) {
            long mismatches = SHADOW_MISMATCHES.incrementAndGet();
            // Cap the log noise.
            if (mismatches <= 20) {
                LOGGER.warn("Bons and Furious: jei_anvil_menu_player_release shadow mismatch #{}: {} + {} cost {} (result {}) on the current player's menu, {} (result {}) on JEI's earlier menu",
                        mismatches, left, right, cost, liveResult, stockCost, stockOutput);
            }
        }
        return cost;
    }

}
