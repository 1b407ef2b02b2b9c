package bons.furious.patch.crittersandcompanions_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.Iterator;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class CrittersTest {
    static final class Necklace extends Item {
        final int level;

        Necklace(int level) {
            this.level = level;
        }
    }

    @Test
    void theNecklaceOfTheHighestLevelIsFoundInOnePassTheFirstAtTies() {
        Necklace two = new Necklace(2), three = new Necklace(3), alsoThree = new Necklace(3);
        Stream<ItemStack> worn = Stream.of(two, new Item(), three, alsoThree).map(ItemStack::new);
        Optional<Item> best = NecklaceLoop.wearing(worn, Necklace.class, item -> ((Necklace) item).level);
        assertSame(three, best.get());
        assertEquals(Optional.empty(), NecklaceLoop.wearing(Stream.of(new ItemStack(new Item())), Necklace.class, item -> 0));
    }

    @Test
    void anEmptyLeashSetOpensNoIterator() {
        AtomicInteger opened = new AtomicInteger();
        Operation<Iterator<?>> iterator = args -> {
            opened.incrementAndGet();
            return ((Set<?>) args[0]).iterator();
        };
        assertSame(Collections.emptyIterator(), LeashSkip.iterator(Set.of(), iterator));
        assertEquals(0, opened.get());
        assertTrue(LeashSkip.iterator(Set.of("leashed"), iterator).hasNext());
        assertEquals(1, opened.get());
    }

    @Test
    void idleCrittersLookForFoodOncePerInterval() {
        assertEquals(4, FoodScan.INTERVAL);
        assertTrue(FoodScan.skip(101, 100));
        assertTrue(FoodScan.skip(103, 100));
        assertFalse(FoodScan.skip(104, 100));
        assertFalse(FoodScan.skip(99, 100), "a clock gone back");
        assertFalse(FoodScan.skip(5, Long.MIN_VALUE), "never searched yet");
        FoodScan.enabled = false;
        try {
            assertFalse(FoodScan.skip(101, 100));
        } finally {
            FoodScan.enabled = true;
        }
    }
}
