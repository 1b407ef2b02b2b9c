package bons.furious.patch.compositematerial_coo49;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.RegistryObject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class HealScanGate {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Kill switch, read from a system property; "false" turns the gate off. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.compositematerialHealScanPlayerGate", "true"));

    /** Number of player adds to a level's entities in progress. */
    private static final AtomicInteger ADDING = new AtomicInteger();

    /** Set once the watch hook has run. */
    private static volatile boolean watched;

    /** Reason the gate stepped aside for this session, or null. */
    private static volatile String steppedAside;

    /** Counts of skipped and performed searches. */
    public static long skipped;
    public static long searched;

    /** First-skip announcement only. */
    private static volatile boolean announced;

    private HealScanGate() {}

    /** Verdicts of decide(). */
    public static final int SHIPPED = 0; // gate off: the handler runs unchanged
    public static final int PLAYERS = 1; // search the players
    public static final int NONE    = 2; // no search needed

    /**
     * Decides whether the heal handler needs to search. SHIPPED when the gate is off or the
     * shield item is missing; PLAYERS when the gate cannot be trusted or some player uses the
     * shield; NONE when the hurt player is blocking with the shield or no player uses it.
     */
    public static int decide(Level level, LivingEntity hurt, RegistryObject<Item> shield) {
        // Gate off or shield item absent: the handler runs unchanged, and the call is still
        // counted as searched.
        if (!enabled || shield == null || !shield.isPresent()) {
            searched += 1;
            return SHIPPED;
        }
        // Searches all players unless every condition holds: the watch hook has run, the gate has
        // not stepped aside, no player add is in progress, and the level's class is exactly
        // ServerLevel (subclasses included).
        if (!watched || steppedAside != null || ADDING.get() != 0 || level == null
                || level.getClass() != ServerLevel.class) {
            searched += 1;
            return PLAYERS;
        }

        Item shieldItem = shield.get();
        // A hurt player blocking with the shield gives NONE without looking at other players.
        boolean selfBlocking = hurt instanceof Player p
                && p.m_21211_().m_150930_(shieldItem)
                && blocking(p, shieldItem);
        if (!selfBlocking) {
            // One player using the shield is enough to search; the remaining players are not
            // checked.
            for (Player player : level.m_6907_()) {
                if (player.m_21211_().m_150930_(shieldItem)) {
                    searched += 1;
                    return PLAYERS;
                }
            }
        }

        skipped += 1;
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: compositematerial_heal_scan_player_gate applies (Composite Material's heal handler searches for blockers only while a player uses the Dungeon Shield, and then for players only)");
        }
        return NONE;
    }

    /** An empty list, for when no search is needed. */
    public static List none() {
        return Collections.emptyList();
    }

    /** True while the player holds the item in either hand and is using it. */
    static boolean blocking(Player player, Item shield) {
        // All three must hold: the shield in either hand, the player using an item, and that item
        // being the shield.
        return (player.m_6844_(EquipmentSlot.MAINHAND).m_150930_(shield)
                || player.m_6844_(EquipmentSlot.OFFHAND).m_150930_(shield))
                && player.m_6117_()
                && player.m_21211_().m_150930_(shield);
    }

    /** Marks that the watch hook has run. */
    public static void watching() {
        if (!watched) {
            watched = true;
        }
    }

    /** Marks the start of adding a player to a level's entities. */
    public static void trackingStart() {
        ADDING.incrementAndGet();
    }

    /**
     * Ends an add; steps aside for the session if it failed or the player did not join
     * its level's player list.
     */
    public static void trackingEnd(Player player, boolean committed) {
        // Decremented first, so the counter is restored on both the committed and the failed path.
        ADDING.decrementAndGet();
        if (!committed) {
            stepAside("adding a player of class " + player.getClass().getName()
                    + " to a level's entities failed");
        } else if (!(player.m_9236_() instanceof ServerLevel level) || !level.m_6907_()
                .contains(player)) {
            stepAside("a player of class " + player.getClass().getName()
                    + " entered a level's entities without joining its player list");
        }
    }

    private static void stepAside(String reason) {
        // Only the first reason is kept and logged; the gate stays aside for the rest of the
        // session.
        if (steppedAside != null) {
            return;
        }
        steppedAside = reason;
        LOGGER.info("Bons and Furious: compositematerial_heal_scan_player_gate steps aside for this session ({}); Composite Material's heal handler searches as shipped", reason);
    }
}
