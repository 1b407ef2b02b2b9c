package bons.furious.patch.goetydelight_coo49;

import bons.furious.guard.Declared;
import bons.furious.mixin.goetydelight_coo49.GdNamedContentsAccessor;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.lang.invoke.MethodType;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.registries.IdMappingEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Switches for Goety's Delight: its log item list is kept until tags reload or item ids remap,
 * and its log scan asks plain items' tags directly.
 */
public final class GdLogs
{
    /**
     * Any kind other than RECRAFT reads and writes the display entry.
     */
    public static final int RECRAFT = 0;
    public static final int DISPLAY = 1;

    static final String MEMO_KEY = "goetydelight_log_items_memo";
    static final String LEAN_KEY = "goetydelight_log_scan_lean";

    public static volatile boolean memo = flag("goetydelightLogItemsMemo");
    public static volatile boolean lean = flag("goetydelightLogScanLean");

    /** Shadow mode rescans on every hand-out and compares the result with the kept list. */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.goetydelightLogItemsMemo.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    public static long keptHits;
    public static long scans;
    public static long leanTests;

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Bumped on TagsUpdatedEvent and IdMappingEvent, see Listeners below. */
    static volatile int tagGeneration;
    static volatile int idGeneration;

    private static volatile boolean announcedMemo;
    private static volatile boolean announcedLean;

    /**
     * An entry is reused only while the tag contents object is the same instance and both
     * generations still match.
     */
    private record Kept(List<?> list, Object contents, int tagGen, int idGen) {}

    private static volatile Kept recraft;
    private static volatile Kept display;
    private static volatile HolderSet.Named<Item> logsTag;

    private GdLogs() {}

    private static boolean flag(String name)
    {
        return !"false".equalsIgnoreCase(System.getProperty("bons_and_furious." + name, "true"));
    }

    /* Registers the generation counters once; READY is false when registration failed. */
    private static final class Listeners
    {
        /**
         * Listeners register on the first read of READY, which is the first logs call with the
         * memo switch on.
         */
        static final boolean READY = register();

        private static boolean register()
        {
            try {
                // HIGHEST priority moves the counters before listeners of lower priority run. Only
                // equality is ever compared, so a counter that overflows still works.
                MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, false, TagsUpdatedEvent.class,
                        event -> tagGeneration++);
                MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, false, IdMappingEvent.class,
                        event -> idGeneration++);
                return true;
            } catch (Throwable e) {
                LOGGER.warn("Bons and Furious: {} cannot listen for tag reloads and id remaps ({}); Goety's Delight scans the item registry as before",
                        MEMO_KEY, e.toString());
                return false;
            }
        }
    }

    /* The contents object of the logs tag; a new object means the tag was rebuilt. */
    private static Object logsContents()
    {
        var logsTag = GdLogs.logsTag;
        if (logsTag == null) {
            // An absent logs tag gives null contents, and then nothing is kept.
            var holders = BuiltInRegistries.f_257033_.m_203431_(ItemTags.f_13182_);
            if (holders.isEmpty()) {
                return null;
            }
            // The holder set is looked up once and kept. Its contents are read fresh on every
            // call, so a rebuilt tag shows up as a new object.
            GdLogs.logsTag = logsTag = holders.get();
        }
        return ((GdNamedContentsAccessor) logsTag).bons$goetydelightLogContents();
    }

    public static List logs(int kind, Operation<List> vanilla)
    {
        if (!memo || !Listeners.READY) {
            return vanilla.call();
        }

        // Both generations are read before the contents and before the scan, as the note below
        // relies on.
        var generation = tagGeneration;
        var version = idGeneration;
        var contents = logsContents();
        var kept = kind == RECRAFT ? recraft : display;

        // The contents are compared by identity, not by equality.
        if (contents == null || kept == null || kept.contents() != contents
                || kept.tagGen() != generation || kept.idGen() != version) {
            var list = vanilla.call();
            scans++;
            /*
             The generations read before the scan are stored, so a reload during the scan
             leaves this entry stale and it is rescanned on the next call.
            */
            if (contents != null) {
                // With null contents, the list is returned but not kept, so every call scans until
                // the tag exists.
                var created = new Kept(list, contents, generation, version);
                if (kind == RECRAFT) {
                    recraft = created;
                } else {
                    display = created;
                }
                if (!announcedMemo) {
                    announcedMemo = true;
                    LOGGER.info("Bons and Furious: {}: Goety's Delight keeps its log item list until tags reload or item ids remap{}",
                            MEMO_KEY, SHADOW ? " (SHADOW MODE: every hand-out is compared with a fresh scan)" : "");
                }
            }
            return list;
        }

        if (SHADOW) {
            // Shadow mode always hands out the fresh scan and only compares it with the kept one.
            // It counts no kept hit.
            return shadow(kind, kept.list(), vanilla.call());
        }
        keptHits++;
        return kept.list();
    }

    private static List shadow(int kind, List kept, List fresh)
    {
        SHADOW_CHECKS.incrementAndGet();
        boolean same = kept.size() == fresh.size();
        for (int i = 0; same && i < kept.size(); i++) {
            // Elements are compared by identity and in order, so the same items in a different
            // order count as a mismatch.
            same = kept.get(i) == fresh.get(i);
        }
        // Only the first 20 mismatches are logged, but all of them are counted.
        if (!same && SHADOW_MISMATCHES.incrementAndGet() <= 20) {
            LOGGER.warn("Bons and Furious: {} SHADOW MISMATCH {} ({}): kept {} logs, a fresh scan found {}",
                    MEMO_KEY, SHADOW_MISMATCHES.get(), kind == RECRAFT ? "RecraftBoatPlate" : "CraftingDisplayHandler",
                    kept.size(), fresh.size());
        }
        return fresh;
    }

    /* An item class is plain when it overrides none of the methods the stack-based scan relies on. */
    private static final ClassValue<Boolean> PLAIN = new ClassValue<Boolean>() {
        @Override
        protected Boolean computeValue(Class<?> type)
        {
            try {
                return inheritedFromItem(type, "m_7968_", MethodType.methodType(ItemStack.class))
                        && inheritedFromItem(type, "m_204114_", MethodType.methodType(Holder.Reference.class))
                        && inheritedFromItem(type, "m_41465_", MethodType.methodType(boolean.class))
                        && inheritedFromItem(type, "isDamageable", MethodType.methodType(boolean.class, ItemStack.class))
                        && inheritedFromItem(type, "getDamage", MethodType.methodType(int.class, ItemStack.class))
                        && inheritedFromItem(type, "setDamage", MethodType.methodType(void.class, ItemStack.class, int.class));
            } catch (Throwable e) {
                return false;
            }
        }
    };

    private static boolean inheritedFromItem(Class<?> type, String name, MethodType signature)
    {
        var holder = Declared.holder(type, name, signature);
        // A method counts as inherited when Item or Forge's IForgeItem declares it. A null holder
        // counts as overridden.
        return holder == Item.class
                || (holder != null && holder.getName().equals("net.minecraftforge.common.extensions.IForgeItem"));
    }

    /* One-entry caches in front of PLAIN for the last plain and the last non-plain class. */
    private static Class<?> lastAside;
    private static Class<?> lastPlain;

    /**
     * Each cache field holds one class, so alternating between classes falls through to PLAIN,
     * which still answers from its per-class value.
     */
    private static boolean plain(Class<?> type)
    {
        if (type == lastPlain) {
            return true;
        }
        if (type == lastAside) {
            return false;
        }
        if (PLAIN.get(type)) {
            lastPlain = type;
            return true;
        }
        lastAside = type;
        return false;
    }

    public static boolean isLog(Item item, Operation<Boolean> vanilla)
    {
        // Null items and classes that are not plain take the stock test.
        if (!lean || item == null || !plain(item.getClass())) {
            return vanilla.call(item);
        }
        if (!announcedLean) {
            announcedLean = true;
            LOGGER.info("Bons and Furious: {}: Goety's Delight's log scan asks each item's tags directly (no throwaway ItemStack per item)",
                    LEAN_KEY);
        }
        leanTests++;
        return item.m_204114_().m_203656_(ItemTags.f_13182_);
    }
}
