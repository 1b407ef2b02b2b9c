/*
 * Empties a particle engine's array of heap particles and its dedup set through reflection, and
 * counts calls that cleared and non-null slots dropped. The first levelChanged call finds both
 * fields once through resolve and keeps them in static fields. If that lookup fails, the fields
 * stay null and every later call returns without acting. A system property can switch the step
 * off, and only the first clear that drops particles is logged.
 */
package bons.furious.patch.smartparticles_heap;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;

public final class SmartParticlesHeap {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * On unless the property reads "false" in any letter case; any other value, or none, leaves it
     * on.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.smartparticlesHeapSlotClear", "true"));

    public static final AtomicLong CLEARED = new AtomicLong();
    public static final AtomicLong DROPPED = new AtomicLong();

    private static volatile Field heap;
    private static volatile Field keep;
    private static volatile boolean resolved;
    private static volatile boolean announced;

    private SmartParticlesHeap() {
    }

    private static synchronized void resolve(Class<?> cls) {
        if (resolved) return;
        try {
            Field f = cls.getDeclaredField("spHeapParticles");
            Field k = cls.getDeclaredField("spKeep");
            // The heap must be an array of references so the cast to Object[] and the null fill
            // below work; an array of primitives is refused here.
            if (!f.getType().isArray() || f.getType().getComponentType().isPrimitive()
                    || !Set.class.isAssignableFrom(k.getType())) {
                throw new NoSuchFieldException("unexpected field types " + f.getType() + ", " + k.getType());
            }
            f.setAccessible(true);
            k.setAccessible(true);
            heap = f;
            keep = k;
        } catch (ReflectiveOperationException | RuntimeException t) {
            LOGGER.warn("Bons and Furious: smartparticles_heap_slot_clear stands down:"
                    + " Smart Particles' heap fields are not on {} ({})", cls.getName(), t.toString());
        } finally {
            // Set in finally so a failed lookup is not retried on every later call.
            resolved = true;
        }
    }

    /** Empties Smart Particles' particle heap and its dedup set on the given particle engine. */
    public static void levelChanged(Object particleEngine) {
        if (!enabled || particleEngine == null) return;
        // Checked outside the lock so most calls skip synchronization; resolve checks the flag
        // again under the lock.
        if (!resolved) {
            resolve(particleEngine.getClass());
        }
        Field f = heap;
        Field k = keep;
        if (f == null || k == null) return;
        try {
            Object[] h = (Object[]) f.get(particleEngine);
            int dropped = 0;
            if (h != null) {
                // Counts only filled slots, so a 256-slot array holding 3 particles adds 3 to
                // DROPPED.
                for (Object o : h) if (o != null) dropped++;
                Arrays.fill(h, null);
            }
            Object dedup = k.get(particleEngine);
            if (dedup != null) ((Set<?>) dedup).clear();
            CLEARED.incrementAndGet();
            DROPPED.addAndGet(dropped);
            if (!announced && dropped > 0) {
                announced = true;
                LOGGER.info("Bons and Furious: smartparticles_heap_slot_clear applies (Smart Particles' particle heap"
                        + " dropped {} particles of the previous level)", dropped);
            }
        } catch (ReflectiveOperationException | RuntimeException t) {
            // Nulling heap makes every later call stop at the null check above, so after one
            // failure this engine is not touched again.
            heap = null;
            LOGGER.warn("Bons and Furious: smartparticles_heap_slot_clear stands down: {}", t.toString());
        }
    }
}
