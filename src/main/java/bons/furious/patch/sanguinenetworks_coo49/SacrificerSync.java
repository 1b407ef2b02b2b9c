/*
 * Decides whether a Virtual Sacrificer's block entity data packet can be left out because nothing
 * in it changed. capture records the values and the tag last sent into a Snapshot. Later,
 * valuesSame checks the current scalar values and slotsSame checks the inventory against that tag,
 * and each returns false whenever it cannot prove equality. Forge's per-object data and
 * capabilities, read through handles resolved once in the static block, decide whether the
 * inventory check may run at all. leftOut counts skipped packets and logs one notice per route,
 * while shadowCheck compares tags with same without skipping anything.
 */
package bons.furious.patch.sanguinenetworks_coo49;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.items.ItemStackHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class SacrificerSync {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * Each defaults to on; only the property value "false", in any case, turns it off.
     */
    public static volatile boolean dedupEnabled = flag("sanguinenetworksSyncDedup");
    public static volatile boolean relevantEnabled = flag("sanguinenetworksSyncRelevantOnly");
    public static volatile boolean leoDedupEnabled = flag("sanguinenetworksLeoSyncDedup");
    public static volatile boolean leoRelevantEnabled = flag("sanguinenetworksLeoSyncRelevantOnly");

    /** Shadow-mode switches for the dedup and their counters. */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.sanguinenetworksSyncDedup.shadow");
    public static final boolean LEO_SHADOW = Boolean.getBoolean("bons_and_furious.sanguinenetworksLeoSyncDedup.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong WOULD_SKIP = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    public static long skipped;
    public static long skippedRelevant;

    /** One applies notice per route. */
    private static final boolean[] ANNOUNCED = {false, false, false, false};

    /**
     * Resolved once by reflection; a handle stays null when its target is unavailable.
     */
    private static final MethodHandle PERSISTENT_DATA;
    private static final MethodHandle STACK_CAPS_COMPATIBLE;
    public static final boolean READY;

    public static final class Snapshot {
        /**
         * catalystMult holds the float's raw bits, so comparison is bitwise: a NaN matches a NaN
         * with the same bits, and 0.0f does not match -0.0f.
         */
        int energy, catalystUses, maxCatalystUses, catalystMult, toProduce, progress, maxProgress;
        /**
         * Tells whether ax, ay and az hold a position; they may keep old values while it is false,
         * and valuesSame reads them only when it is true.
         */
        boolean altar;
        int ax, ay, az;
        /**
         * The tag of the last packet sent; slotsSame reads its "inventory" compound.
         */
        CompoundTag sent;
    }

    static {
        MethodHandle pd = null;
        MethodHandle sc = null;
        try {
            Field f = BlockEntity.class.getDeclaredField("customPersistentData");
            f.setAccessible(true);
            // Typed as taking a BlockEntity and returning Object so that blockEntityPlain can call
            // it with invokeExact.
            pd = MethodHandles.lookup().unreflectGetter(f).asType(MethodType.methodType(Object.class, BlockEntity.class));
        } catch (Throwable e) {
            LOGGER.warn("Bons and Furious: the Virtual Sacrificer packet switches are inactive: Forge's block entity data field is not readable ({})", e.toString());
        }
        // This handle is optional: when the lookup fails it stays null and stackPlain treats every
        // stack as plain.
        try {
            Class<?> dispatcher = Class.forName("net.minecraftforge.common.capabilities.CapabilityDispatcher", false, SacrificerSync.class.getClassLoader());
            sc = MethodHandles.lookup().findVirtual(ItemStack.class, "areCapsCompatible", MethodType.methodType(boolean.class, dispatcher)).asType(MethodType.methodType(boolean.class, ItemStack.class, Object.class));
        } catch (Throwable ignored) {
        }
        PERSISTENT_DATA = pd;
        STACK_CAPS_COMPATIBLE = sc;
        // Only the data-field handle decides READY; without it blockEntityPlain, and so slotsSame,
        // always return false.
        READY = pd != null;
    }

    private SacrificerSync() {
    }

    public static boolean blockEntityPlain(BlockEntity be, Object capabilities) {
        // Any non-null capabilities, or an unreadable field, means the block entity is not proven plain.
        if (!READY || capabilities != null) return false;
        try {
            // The cast to Object matches the handle's return type exactly, as invokeExact
            // requires; the entity counts as plain only when the field is null.
            return (Object) PERSISTENT_DATA.invokeExact(be) == null;
        } catch (Throwable t) {
            return false;
        }
    }

    static boolean stackPlain(ItemStack stack) {
        if (STACK_CAPS_COMPATIBLE == null) return true;
        try {
            // Passes null as the other capabilities; any throw counts as not plain.
            return (boolean) STACK_CAPS_COMPATIBLE.invokeExact(stack, (Object) null);
        } catch (Throwable t) {
            return false;
        }
    }

    /** The tag carried by a block entity data packet, or null for any other packet. */
    public static CompoundTag tagOf(Packet<?> packet) {
        return packet instanceof ClientboundBlockEntityDataPacket p ? p.m_131708_() : null;
    }

    /**
     * A linear scan that returns the first entry whose "Slot" value equals slot, or null;
     * slotsSame calls it once per occupied slot.
     */
    static CompoundTag sentEntry(ListTag items, int slot) {
        for (int i = 0, n = items.size(); i < n; i++) {
            CompoundTag entry = items.m_128728_(i);
            if (entry.m_128451_("Slot") == slot) return entry;
        }
        return null;
    }

    @SuppressWarnings("java:S107")
    public static boolean valuesSame(Snapshot s, boolean leo, int energy, int catalystUses, int maxCatalystUses, float catalystMult, int toProduce, int progress, int maxProgress, BlockPos altar) {
        // On the leo route energy is ignored and progress matters only as zero or non-zero (0 then
        // 5 differs, 5 then 6 does not); otherwise both must match exactly.
        if (leo ? (s.progress == 0) != (progress == 0) : s.energy != energy || s.progress != progress) return false;
        // A null altar matches only a snapshot without one; a non-null altar also needs all three
        // stored coordinates to match.
        return s.catalystUses == catalystUses
                && s.maxCatalystUses == maxCatalystUses
                && s.catalystMult == Float.floatToRawIntBits(catalystMult)
                && s.toProduce == toProduce
                && s.maxProgress == maxProgress
                && (altar == null ? !s.altar : s.altar && s.ax == altar.m_123341_() && s.ay == altar.m_123342_() && s.az == altar.m_123343_());
    }

    public static boolean slotsSame(Snapshot s, BlockEntity be, Object capabilities, ItemStackHandler inv) {
        CompoundTag tag = s.sent;
        // Tag type 10 is a compound; without a compound "inventory" in the sent tag, or with a
        // block entity that is not plain, no slot is compared.
        if (tag == null || !tag.m_128425_("inventory", 10) || !blockEntityPlain(be, capabilities)) return false;
        CompoundTag invTag = tag.m_128469_("inventory");
        int slots = inv.getSlots();
        // A change in slot count always counts as a difference.
        if (invTag.m_128451_("Size") != slots) return false;
        ListTag list = invTag.m_128437_("Items", 10);
        // Counting occupied slots lets the final check catch entries sent for slots that are now
        // empty: 3 sent entries against 2 occupied slots returns false.
        int occupied = 0;
        for (int i = 0; i < slots; i++) {
            ItemStack stack = inv.getStackInSlot(i);
            if (stack.m_41619_()) continue;
            occupied++;
            CompoundTag sent = sentEntry(list, i);
            // A missing entry, one carrying capabilities, or one whose count, id or tag differs
            // from the stack means the slot is not proven unchanged.
            if (sent == null || sent.m_128441_("ForgeCaps")
                    || sent.m_128445_("Count") != (byte) stack.m_41613_()
                    || !sameId(sent.m_128461_("id"), stack.m_41720_())
                    || !stackPlain(stack)
                    || !same(sent.m_128425_("tag", 10) ? sent.m_128469_("tag") : null, stack.m_41783_())) return false;
        }
        // every sent entry must belong to an occupied slot
        return occupied == list.size();
    }

    static boolean sameId(String text, Item item) {
        var key = BuiltInRegistries.f_257033_.m_7981_(item);
        if (key == null) return "minecraft:air".equals(text);
        String ns = key.m_135827_();
        String path = key.m_135815_();
        // Checks the id without building the joined string: "minecraft:stone" needs length 9 + 1 +
        // 5 = 15, then the namespace prefix, the colon at index 9 and the path suffix.
        return text.length() == ns.length() + 1 + path.length() && text.startsWith(ns) && text.charAt(ns.length()) == ':' && text.endsWith(path);
    }

    @SuppressWarnings("java:S107")
    public static void capture(Snapshot s, int energy, int catalystUses, int maxCatalystUses, float catalystMult, int toProduce, int progress, int maxProgress, BlockPos altar, CompoundTag tag) {
        // Keeps the tag by reference rather than a copy, so a later change to that tag object
        // changes what slotsSame compares against.
        s.sent = tag;
        s.energy = energy;
        s.catalystUses = catalystUses;
        s.maxCatalystUses = maxCatalystUses;
        s.catalystMult = Float.floatToRawIntBits(catalystMult);
        s.toProduce = toProduce;
        s.progress = progress;
        s.maxProgress = maxProgress;
        // Coordinates are left untouched when altar is null, because the false flag keeps
        // valuesSame from reading them.
        s.altar = altar != null;
        if (altar != null) {
            s.ax = altar.m_123341_();
            s.ay = altar.m_123342_();
            s.az = altar.m_123343_();
        }
    }

    public static void leftOut(int route) {
        // Even routes (0 and 2, dedup) add to skipped, odd routes (1 and 3, relevant-only) to
        // skippedRelevant; ANNOUNCED has four entries, so route must be 0 to 3.
        if ((route & 1) == 0) {
            skipped++;
        } else {
            skippedRelevant++;
        }
        if (!ANNOUNCED[route]) {
            ANNOUNCED[route] = true;
            String route1 = switch (route) {
                case 0 -> "sanguinenetworks_sync_dedup";
                case 1 -> "sanguinenetworks_sync_relevant_only";
                case 2 -> "sanguinenetworks_leo_sync_dedup";
                default -> "sanguinenetworks_leo_sync_relevant_only";
            };
            LOGGER.info("Bons and Furious: {} applies (a Virtual Sacrificer sends its block entity packet only when {})", route1,
                    (route & 1) == 0 ? "its state differs from the last one it sent" : "a value other than the energy or the running progress changed");
        }
    }

    public static void shadowCheck(String name, CompoundTag packet, CompoundTag mirror) {
        // Every call counts as a check and as a packet that would be skipped; a mismatch is
        // counted only when same finds the tags different, and warnings stop after the twentieth.
        SHADOW_CHECKS.incrementAndGet();
        WOULD_SKIP.incrementAndGet();
        if (!same(packet, mirror)) {
            long mis = SHADOW_MISMATCHES.incrementAndGet();
            if (mis <= 20) {
                LOGGER.warn("Bons and Furious: {} shadow mismatch #{}: a Virtual Sacrificer would have left out a packet whose data differs from the last one it sent", name, mis);
            }
        }
    }

    public static boolean same(Tag a, Tag b) {
        // Identity also covers two nulls.
        if (a == b) return true;
        // Tags must agree on m_7060_ and on class before their contents are compared.
        if (a == null || b == null || a.m_7060_() != b.m_7060_() || a.getClass() != b.getClass()) return false;
        if (a instanceof CompoundTag ca) {
            CompoundTag cb = (CompoundTag) b;
            var keys = ca.m_128431_();
            // Equal key counts plus every key of a being present in b with a same value together
            // mean the key sets are equal.
            if (keys.size() != cb.m_128431_().size()) return false;
            for (String key : keys) {
                Tag other = cb.m_128423_(key);
                if (other == null || !same(ca.m_128423_(key), other)) return false;
            }
            return true;
        }
        if (a instanceof ListTag la) {
            ListTag lb = (ListTag) b;
            // Lists also need the same m_7264_ value and pairwise same elements in order.
            if (la.size() != lb.size() || la.m_7264_() != lb.m_7264_()) return false;
            for (int i = 0; i < la.size(); i++) if (!same(la.get(i), lb.get(i))) return false;
            return true;
        }
        // Floats and doubles compare by raw bits, as in the Snapshot; every other tag type falls
        // back to equals.
        if (a instanceof FloatTag fa) return Float.floatToRawIntBits(fa.m_7057_()) == Float.floatToRawIntBits(((FloatTag) b).m_7057_());
        if (a instanceof DoubleTag da) return Double.doubleToRawLongBits(da.m_7061_()) == Double.doubleToRawLongBits(((DoubleTag) b).m_7061_());
        return a.equals(b);
    }

    private static boolean flag(String name) {
        // A missing property reads as "true", so a switch is on unless it is set to "false" in any
        // case.
        return !"false".equalsIgnoreCase(System.getProperty("bons_and_furious." + name, "true"));
    }
}
