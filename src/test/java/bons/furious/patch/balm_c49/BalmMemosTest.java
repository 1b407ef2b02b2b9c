/*
 * Tests two memos in BalmMemos. stateKey builds a block state's model key once through the wrapped
 * operation and reuses it after that. activeConfig answers a config read from a map keyed by
 * ConfigReflection identifiers and calls Balm's own lookup only when the class has no entry. Each
 * memo has a static switch that, when off, sends every call to the wrapped operation; the tests
 * restore it in finally.
 */
package bons.furious.patch.balm_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import net.blay09.mods.balm.api.network.ConfigReflection;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

class BalmMemosTest {
    static final class KitchenConfig {
    }

    static final class OtherConfig {
    }

    @Test
    void aStatesModelKeyIsBuiltOnce() {
        AtomicInteger built = new AtomicInteger();
        // Each build returns a new numbered key, so a repeated key#1 proves the second call reused
        // the memo.
        Operation<String> key = args -> "key#" + built.incrementAndGet();
        BlockState state = new BlockState(false);
        int known = BalmMemos.stateKeys();

        assertEquals("key#1", BalmMemos.stateKey(state, key));
        assertEquals("key#1", BalmMemos.stateKey(state, key));
        assertEquals(1, built.get());
        // stateKeys counts the states memoised so far: one more after this state.
        assertEquals(known + 1, BalmMemos.stateKeys());
        BalmMemos.modelEnabled = false;
        try {
            // With the memo off, the builder runs again and yields key#2.
            assertEquals("key#2", BalmMemos.stateKey(state, key));
        } finally {
            BalmMemos.modelEnabled = true;
        }
    }

    @Test
    void configReadsTakeTheMemoisedIdentifierAndFallBackToBalm() {
        Object kitchen = new Object(), balms = new Object();
        Map<ResourceLocation, Object> configs = new HashMap<>();
        configs.put(ConfigReflection.getIdentifier(KitchenConfig.class), kitchen);
        AtomicInteger asked = new AtomicInteger();
        Operation<Object> balm = args -> {
            asked.incrementAndGet();
            return balms;
        };

        assertSame(kitchen, BalmMemos.activeConfig(configs, KitchenConfig.class, balm));
        // OtherConfig has no entry in the map, so Balm's lookup answers.
        assertSame(balms, BalmMemos.activeConfig(configs, OtherConfig.class, balm));
        BalmMemos.configEnabled = false;
        try {
            assertSame(balms, BalmMemos.activeConfig(configs, KitchenConfig.class, balm));
        } finally {
            BalmMemos.configEnabled = true;
        }
        // Balm was asked twice: once for OtherConfig and once for KitchenConfig with the memo off.
        assertEquals(2, asked.get());
    }
}
