package bons.furious.patch.simplyswords_c2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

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
            depth[0] = ConfigFetchMemo.SCOPE.get().depth;
            hook(() -> depth[1] = ConfigFetchMemo.SCOPE.get().depth);
        });
        assertEquals(1, depth[0]);
        assertEquals(2, depth[1]);
        assertEquals(0, ConfigFetchMemo.SCOPE.get().depth);
    }

    @Test
    void aThrowingHookLeavesNoScopeOpen() {
        assertThrows(IllegalStateException.class, () -> hook(() -> {
            throw new IllegalStateException("hook");
        }));
        assertEquals(0, ConfigFetchMemo.SCOPE.get().depth);
    }
}
