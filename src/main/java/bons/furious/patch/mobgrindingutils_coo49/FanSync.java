package bons.furious.patch.mobgrindingutils_coo49;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * mobgrindingutils_fan_sync_dedup: a fan sends its block entity packet only when its state
 * differs from the last one it sent.
 */
public final class FanSync {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Kill switch: set via {@code bons_and_furious.mobgrindingutilsFanSyncDedup=false}. */
    public static volatile boolean enabled = !"false"
            .equalsIgnoreCase(System.getProperty("bons_and_furious.mobgrindingutilsFanSyncDedup", "true"));

    /** Shadow mode, off unless the system property is set; see {@link #shadowCheck}. */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.mobgrindingutilsFanSyncDedup.shadow");

    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong WOULD_SKIP = new AtomicLong();
    /** Shadow comparisons that found different content. */
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    public static final int REFRESH = 20;

    /** Packets left out. */
    public static long skipped;

    private static volatile boolean announced;

    private static final MethodHandle PERSISTENT_DATA;
    private static final MethodHandle STACK_CAPS_COMPATIBLE;
    /** Whether Forge's block entity data field could be read. */
    public static final boolean READY;

    static {
        MethodHandle persistent = null;
        MethodHandle capsCompatible = null;
        try {
            // If this fails, READY stays false and blockEntityPlain always returns false.
            Field customData = BlockEntity.class.getDeclaredField("customPersistentData");
            customData.setAccessible(true);
            persistent = MethodHandles.lookup().unreflectGetter(customData)
                    .asType(MethodType.methodType(Object.class, BlockEntity.class));
        } catch (Throwable t) {
            LOGGER.warn("Bons and Furious: mobgrindingutils_fan_sync_dedup is inactive: "
                    + "Forge's block entity data field is not readable ({})", t.toString());
        }
        try {
            Class<?> caps = Class.forName("net.minecraftforge.common.capabilities.CapabilityDispatcher",
                    false, FanSync.class.getClassLoader());
            // Adapted to take Object, so invokeExact can pass a null without this class naming
            // CapabilityDispatcher.
            capsCompatible = MethodHandles.lookup().findVirtual(ItemStack.class, "areCapsCompatible",
                MethodType.methodType(boolean.class, caps))
                .asType(MethodType.methodType(boolean.class, ItemStack.class, Object.class));
        } catch (Throwable ignored) {
            // Without this method every stack counts as plain.
        }
        PERSISTENT_DATA = persistent;
        STACK_CAPS_COMPATIBLE = capsCompatible;
        READY = persistent != null;
    }

    private FanSync() {}

    /** The state a fan's last sent packet was built from. */
    public static final class Snapshot {
        boolean show;
        int x;
        int y;
        int z;
        int xn;
        int yn;
        int zn;
        int size;
        Item[] items = new Item[0];
        int[] counts = new int[0];
        CompoundTag[] tags = new CompoundTag[0];
    }

    /**
     * True only when the field is readable, {@code packet} is null and the block entity carries
     * no Forge {@code customPersistentData}.
     */
    public static boolean blockEntityPlain(BlockEntity entity, Object packet) {
        if (!READY || packet != null) return false;
        try {
            // The cast to Object is needed because invokeExact requires the call site to match the
            // handle's type (BlockEntity)Object exactly.
            return (Object) PERSISTENT_DATA.invokeExact(entity) == null;
        } catch (Throwable t) {
            // Any failure counts as not plain.
            return false;
        }
    }

    /**
     * Is the stack's capability state compatible with none, per
     * {@code ItemStack.areCapsCompatible(null)}? True when that method is not available.
     */
    static boolean stackPlain(ItemStack stack) {
        if (STACK_CAPS_COMPATIBLE == null) return true;
        try {
            return (boolean) STACK_CAPS_COMPATIBLE.invokeExact(stack, (Object) null);
        } catch (Throwable t) {
            return false;
        }
    }

    public static boolean stacksPlain(Container inventory) {
        for (int slot = 0, end = inventory.m_6643_(); slot < end; slot++) {
            ItemStack stack = inventory.m_8020_(slot);
            // Empty stacks are never checked.
            if (!stack.m_41619_() && !stackPlain(stack)) return false;
        }
        return true;
    }

    /** The tag the packet carries, or null without a packet. */
    public static CompoundTag tagOf(ClientboundBlockEntityDataPacket packet) {
        return packet == null ? null : packet.m_131708_();
    }

    /** Do the fan's flag, six floats and inventory still match the snapshot exactly? */
    public static boolean unchanged(Snapshot s, boolean show, float x, float y, float z,
                                    float xn, float yn, float zn, Container inventory) {
        // Raw bits make 0.0 and -0.0 differ, so a sign change counts as a change.
        if (s.show != show
                || s.x != Float.floatToRawIntBits(x) || s.y != Float.floatToRawIntBits(y)
                || s.z != Float.floatToRawIntBits(z) || s.xn != Float.floatToRawIntBits(xn)
                || s.yn != Float.floatToRawIntBits(yn) || s.zn != Float.floatToRawIntBits(zn)) {
            return false;
        }
        int slots = inventory.m_6643_();
        // A changed slot count counts as a change.
        if (slots != s.size) return false;
        for (int slot = 0; slot < slots; slot++) {
            ItemStack stack = inventory.m_8020_(slot);
            if (stack.m_41619_()) {
                // An empty slot matches only a slot that was also empty when captured; its count
                // is not compared.
                if (s.items[slot] != null) return false;
                continue;
            }
            if (s.items[slot] != stack.m_41720_() || s.counts[slot] != stack.m_41613_()
                    || !same(s.tags[slot], stack.m_41783_()) || !stackPlain(stack)) return false;
        }
        return true;
    }

    /**
     * Records the state a packet was built from. Returns false as soon as a stack is not plain,
     * leaving the snapshot only partly updated.
     */
    public static boolean capture(Snapshot s, boolean show, float x, float y, float z,
                                  float xn, float yn, float zn, Container inventory) {
        int slots = inventory.m_6643_();
        // The arrays are replaced only when the slot count changes; otherwise they are overwritten
        // in place.
        if (s.items.length != slots) {
            s.items = new Item[slots];
            s.counts = new int[slots];
            s.tags = new CompoundTag[slots];
        }
        for (int slot = 0; slot < slots; slot++) {
            ItemStack stack = inventory.m_8020_(slot);
            if (stack.m_41619_()) {
                // The count is left as it was; unchanged never reads it for a slot with no item.
                s.items[slot] = null;
                s.tags[slot] = null;
                continue;
            }
            // Earlier slots already hold the new state while size, flag and floats keep the old
            // values.
            if (!stackPlain(stack)) return false;
            s.items[slot] = stack.m_41720_();
            s.counts[slot] = stack.m_41613_();
            // A copy, so later changes to the stack's tag do not reach the snapshot.
            CompoundTag tag = stack.m_41783_();
            s.tags[slot] = tag == null ? null : tag.m_6426_();
        }
        // Written only after every stack proved plain.
        s.size = slots;
        s.show = show;
        s.x = Float.floatToRawIntBits(x);
        s.y = Float.floatToRawIntBits(y);
        s.z = Float.floatToRawIntBits(z);
        s.xn = Float.floatToRawIntBits(xn);
        s.yn = Float.floatToRawIntBits(yn);
        s.zn = Float.floatToRawIntBits(zn);
        return true;
    }

    /** Logs the applies line once and counts one skipped packet. */
    public static void leftOut() {
        skipped++;
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: mobgrindingutils_fan_sync_dedup applies (a fan sends"
                    + " its block entity packet only when its state differs from the last one it"
                    + " sent)");
        }
    }

    /** The counterfactual: had this fan been left out, was the tag identical to the last one sent? */
    public static void shadowCheck(CompoundTag last, CompoundTag tag) {
        // Both counters rise together, so WOULD_SKIP always equals SHADOW_CHECKS.
        SHADOW_CHECKS.incrementAndGet();
        WOULD_SKIP.incrementAndGet();
        if (!same(last, tag)) {
            long mismatches = SHADOW_MISMATCHES.incrementAndGet();
            // Only the first 20 mismatches are logged; the counter keeps counting after that.
            if (mismatches <= 20) {
                LOGGER.warn("Bons and Furious: mobgrindingutils_fan_sync_dedup shadow mismatch"
                        + " #{}: a fan would have left out a packet whose data differs from the"
                        + " last one it sent", mismatches);
            }
        }
    }

    /** Deep tag equality; float and double values are compared bit for bit. */
    public static boolean same(Tag a, Tag b) {
        // Also covers both being null.
        if (a == b) return true;
        // Both the tag id and the Java class must match before the contents are compared.
        if (a == null || b == null || a.m_7060_() != b.m_7060_() || a.getClass() != b.getClass()) return false;
        if (a instanceof CompoundTag ca) {
            CompoundTag cb = (CompoundTag) b;
            Set<String> keys = ca.m_128431_();
            // With equal key counts, finding every key of a in b proves the key sets equal.
            if (keys.size() != cb.m_128431_().size()) return false;
            for (String key : keys) {
                Tag other = cb.m_128423_(key);
                if (other == null || !same(ca.m_128423_(key), other)) return false;
            }
            return true;
        }
        if (a instanceof ListTag la) {
            ListTag lb = (ListTag) b;
            // The element type is compared too, so two empty lists of different element types
            // differ.
            if (la.size() != lb.size() || la.m_7264_() != lb.m_7264_()) return false;
            for (int i = 0; i < la.size(); i++) if (!same(la.get(i), lb.get(i))) return false;
            return true;
        }
        // Unlike ==, raw bits treat a NaN as equal to a NaN with the same bits and 0.0 as
        // different from -0.0.
        if (a instanceof FloatTag fa) return Float.floatToRawIntBits(fa.m_7057_()) == Float.floatToRawIntBits(((FloatTag) b).m_7057_());
        if (a instanceof DoubleTag da) return Double.doubleToRawLongBits(da.m_7061_()) == Double.doubleToRawLongBits(((DoubleTag) b).m_7061_());
        // Any other tag type is compared with its own equals.
        return a.equals(b);
    }
}
