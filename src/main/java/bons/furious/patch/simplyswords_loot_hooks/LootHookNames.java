package bons.furious.patch.simplyswords_loot_hooks;

import com.mojang.logging.LogUtils;

import java.util.concurrent.atomic.LongAdder;

import net.minecraft.resources.ResourceLocation;
import net.sweenus.simplyswords.config.SimplySwordsConfig;

import org.slf4j.Logger;

/*
 * Name tests for Simply Swords' loot table hooks, with optional counting and a verify mode that reports
 * tables the name test would have left out although a hook added a pool to them.
 */
public final class LootHookNames {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Verify mode turns the name tests off and forces counting, so the hooks run as shipped while
     * the counts show what the tests would have left out.
     */
    static final boolean VERIFY = Boolean.getBoolean("bons_and_furious.simplyswordsLootNames.verify");

    public static final boolean ACTIVE = !VERIFY
            && !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.simplyswordsLootNames", "true"));

    static final boolean METRICS = VERIFY || Boolean.getBoolean("bons_and_furious.simplyswordsLootNames.metrics");

    /**
     * True when either the name tests or the counting need the hooks to call in here.
     */
    public static final boolean ON = ACTIVE || METRICS;

    /**
     * These counters are bumped on every hook call, possibly from several threads, and only summed
     * in the shutdown summary.
     */
    public static final LongAdder SKIPPED = new LongAdder();

    public static final LongAdder KEPT = new LongAdder();

    public static final LongAdder POOLS = new LongAdder();

    public static final LongAdder WRONG = new LongAdder();

    static {
        if (METRICS) {
            // The summary is printed once, at JVM exit, and only when counting is on.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.println(
                    "Bons and Furious simplyswords_loot_table_name_first: hook calls the name test " + (VERIFY ? "would leave out " : "left out ") + SKIPPED.sum()
                            + ", hook calls run as shipped " + KEPT.sum() + ", pools the hooks added " + POOLS.sum()
                            + (VERIFY ? ", pools added to a table the name test would have left out " + WRONG.sum() : "")),
                    "Bons and Furious Simply Swords loot hooks summary"));
        }
    }

    private LootHookNames() {
    }

    private static boolean chest(ResourceLocation table) {
        final String path = table.m_135815_();
        // This is a plain substring test on the path: any path with "chests" in it passes, unless
        // it also contains "spectrum".
        return path.contains("chests") && !path.contains("spectrum");
    }

    /**
     * The name test for the chest hook.
     */
    public static boolean chestTable(ResourceLocation table) {
        final boolean fit = chest(table);
        // Counting never changes the answer.
        if (METRICS) (fit ? KEPT : SKIPPED).increment();
        return fit;
    }

    /**
     * The name test for the unique-weapon hook: chest tables and the tables Simply Swords' loot list names.
     */
    public static boolean uniqueTable(ResourceLocation table) {
        // The loot list is consulted only for paths the chest test rejects.
        final boolean fit = chest(table) || SimplySwordsConfig.getLootList(table.toString());
        if (METRICS) (fit ? KEPT : SKIPPED).increment();
        return fit;
    }

    /**
     * Counts a pool a hook added; in verify mode, logs the tables the name test would have left out.
     */
    public static void pool(ResourceLocation table, boolean unique) {
        if (!METRICS) return;
        POOLS.increment();
        // The chest hook is judged by the chest test alone. The unique hook is also allowed tables
        // from the loot list, which is the same rule its name test applies.
        if (VERIFY && !chest(table) && !(unique && SimplySwordsConfig.getLootList(table.toString()))) {
            WRONG.increment();
            LOGGER.error("Bons and Furious: simplyswords_loot_table_name_first would have left out {}, but Simply Swords' {} hook adds a pool to it",
                    table, unique ? "unique-weapon" : "chest");
        }
    }
}
