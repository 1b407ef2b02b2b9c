/*
 * Tests ConfigFetchMemo's per-thread scope, which the loot hook mixin opens around each hook so
 * that config reads inside it are answered once per section and label. enterScope raises the depth
 * of SCOPE and exitScope lowers it. Scopes therefore nest and must always be paired, as the hook
 * helper does with a finally. The last test calls the mixin's private handlers by reflection to
 * check memoised reads inside a hook and direct reads outside one.
 */
package bons.furious.patch.simplyswords_c2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import bons.furious.mixin.simplyswords_c2.LootHookConfigScopeMixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.architectury.event.events.common.LootEvent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootDataManager;

import org.junit.jupiter.api.Test;

class ConfigFetchMemoTest {
    /** As the loot hook mixin runs a hook: entered before, left in a finally. */
    private static void hook(Runnable body) {
        ConfigFetchMemo.enterScope();
        try {
            body.run();
        } finally {
            ConfigFetchMemo.exitScope();
        }
    }

    @Test
    void aHookRunsInsideOneScopeAndScopesNest() {
        int[] depth = new int[2];
        hook(() -> {
            // Depth is 1 inside one hook and 2 inside a nested one, and it falls back to 0 once
            // both have exited.
            depth[0] = ConfigFetchMemo.SCOPE.get().depth;
            hook(() -> depth[1] = ConfigFetchMemo.SCOPE.get().depth);
        });
        assertEquals(1, depth[0]);
        assertEquals(2, depth[1]);
        assertEquals(0, ConfigFetchMemo.SCOPE.get().depth);
    }

    @Test
    void aThrowingHookLeavesNoScopeOpen() {
        // The exception still reaches the caller, and the finally has already closed the scope.
        assertThrows(IllegalStateException.class, () -> hook(() -> {
            throw new IllegalStateException("hook");
        }));
        assertEquals(0, ConfigFetchMemo.SCOPE.get().depth);
    }

    @Test
    void aHooksConfigReadsAreAnsweredOncePerSectionAndLabelAndOnlyInsideTheHook() throws Exception {
        // Both handlers are static, so they are found by their exact parameter lists and called
        // with a null receiver.
        Method scope = LootHookConfigScopeMixin.class.getDeclaredMethod("bons$lootScope", float.class,
                LootDataManager.class, ResourceLocation.class, LootEvent.LootTableModificationContext.class, boolean.class,
                Operation.class);
        Method read = LootHookConfigScopeMixin.class.getDeclaredMethod("bons$lootConfigRead", String.class, String.class,
                boolean.class, Operation.class);
        scope.setAccessible(true);
        read.setAccessible(true);
        AtomicInteger reads = new AtomicInteger();
        // The config answers true on odd-numbered reads and false on even ones, so each answer
        // shows whether a read reached the config.
        Operation<Boolean> config = args -> reads.incrementAndGet() % 2 == 1;
        List<Object> answers = new ArrayList<>();
        Operation<Void> hook = args -> {
            try {
                for (String label : new String[] {"a", "a", "b"}) answers.add(read.invoke(null, "loot", label, true, config));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            return null;
        };

        // Inside the scope, the first a reads the config (read 1, true), the second a is answered
        // from the memo (true), and b reads again (read 2, false).
        scope.invoke(null, 0.5f, null, null, null, false, hook);
        assertEquals(List.of(true, true, false), answers);
        assertEquals(2, reads.get());
        // Outside any scope, all three reads go to the config as reads 3, 4 and 5, giving true,
        // false, true.
        hook.call();
        assertEquals(List.of(true, true, false, true, false, true), answers, "outside a hook every read goes to the config");
    }
}
