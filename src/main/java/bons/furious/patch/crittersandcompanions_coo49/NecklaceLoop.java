/*
 * Replaces a stream pipeline with a single forEach over the worn stacks. Each stack is fed into a
 * Best accumulator, which keeps the matching item with the highest level. wearing returns that
 * item as an Optional, which is empty when no item is an instance of the given type. The enabled
 * flag defaults to true unless its system property reads "false".
 */
package bons.furious.patch.crittersandcompanions_coo49;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.ToIntFunction;
import java.util.stream.Stream;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Turns the pearl necklace lookup into a single pass over the equipment: an item counts when it is an
 * instance of the given type, the highest level wins, and strict greater-than keeps the first at ties.
 */
public final class NecklaceLoop {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled = !"false"
            .equalsIgnoreCase(System.getProperty("bons_and_furious.crittersandcompanionsNecklaceLoop", "true"));
    private static volatile boolean announced;

    private NecklaceLoop() {
    }

    /**
     * Holds mutable state for one call only; wearing creates a fresh instance each time, so no
     * state carries over between lookups.
     */
    private static final class Best implements Consumer<ItemStack> {
        final Class<?> type;
        final ToIntFunction<Object> level;
        Object best;
        int bestLevel;

        Best(Class<?> type, ToIntFunction<Object> level) {
            this.type = type;
            this.level = level;
        }

        @Override
        public void accept(ItemStack stack) {
            Item item = stack.m_41720_();
            if (!type.isInstance(item)) {
                return;
            }
            var itemLevel = level.applyAsInt(item);
            // The best == null test takes the first match whatever its level, so the initial
            // bestLevel of 0 never filters anything. With levels -2 then -5, for example, the -2
            // item is kept.
            if (best == null || itemLevel > bestLevel) {
                best = item;
                bestLevel = itemLevel;
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> Optional<T> wearing(Stream<ItemStack> worn, Class<?> type, ToIntFunction<Object> level) {
        // The lookup logs its message on the first call and does nothing extra on later calls.
        if (!announced) {
            announce();
        }

        var acc = new Best(type, level);
        worn.forEach(acc);
        // The cast to T is unchecked at runtime because of erasure, so the caller's T must fit the
        // type it passed. Otherwise a ClassCastException appears only where the value is used.
        return Optional.ofNullable((T) acc.best);
    }

    private static synchronized void announce() {
        if (announced) {
            return;
        }
        announced = true;
        LOGGER.info("Bons and Furious: crittersandcompanions_necklace_loop: the pearl necklace lookup walks the equipment once, without stream stages");
    }
}
