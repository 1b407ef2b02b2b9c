/*
 * Tests OddBagPool.pool, which keeps the list the wrapped toList builds. It builds the list again
 * only when the blacklist's contents, the registry id mapping or the item count change. The
 * counter in the wrapped operation shows how often the stock build ran.
 */
package bons.furious.patch.oddaccessories_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IdMappingEvent;

import org.junit.jupiter.api.Test;

class OddAccessoriesTest {
    @SuppressWarnings({"rawtypes", "unchecked"})
    @Test
    void theBagPoolIsKeptUntilTheBlacklistOrTheRegistryChanges() {
        AtomicInteger built = new AtomicInteger();
        Operation<List> toList = args -> {
            built.incrementAndGet();
            return ((Stream) args[0]).toList();
        };
        List<Object> blacklist = new ArrayList<>(List.of("odd:gut"));
        // The second call returns the same list even though it passes a new stream; no build runs,
        // so the count stays at 1.
        List first = OddBagPool.pool(Stream.of("a", "b"), blacklist, toList);
        assertSame(first, OddBagPool.pool(Stream.of("a", "b"), blacklist, toList));
        assertEquals(1, built.get());

        // The blacklist is edited in place: the pool is built again.
        blacklist.add("odd:vessel");
        List second = OddBagPool.pool(Stream.of("a"), blacklist, toList);
        assertEquals(List.of("a"), second);
        assertEquals(2, built.get());

        // Registry ids remapped, or another item count: built again.
        MinecraftForge.EVENT_BUS.post(new IdMappingEvent());
        assertNotSame(second, OddBagPool.pool(Stream.of("a"), blacklist, toList));
        ForgeRegistries.ITEMS.register(new ResourceLocation("odd", "toy"), new Item());
        OddBagPool.pool(Stream.of("a"), blacklist, toList);
        assertEquals(4, built.get());
        OddBagPool.pool(Stream.of("a"), blacklist, toList);
        assertEquals(4, built.get());

        // Without a blacklist, or switched off, the pool is built as shipped on every call.
        OddBagPool.pool(Stream.of("a"), null, toList);
        // The null blacklist call builds once, and this call builds once more with the switch off,
        // so 4 plus 2 gives 6.
        OddBagPool.enabled = false;
        try {
            OddBagPool.pool(Stream.of("a"), blacklist, toList);
        } finally {
            OddBagPool.enabled = true;
        }
        assertEquals(6, built.get());
    }
}
