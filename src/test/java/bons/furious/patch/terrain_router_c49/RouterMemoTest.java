package bons.furious.patch.terrain_router_c49;

import bons.furious.TestSupport;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.DensityFunctions;
import net.minecraft.world.level.levelgen.NoiseRouter;
import net.minecraft.world.level.levelgen.RandomState;

import org.junit.jupiter.api.Test;

class RouterMemoTest {
    static final DensityFunction ZERO = new DensityFunctions.Constant(0.0);

    static RandomState stateOf(DensityFunction f) {
        return new RandomState(new NoiseRouter(f, f, f, f, f, f, f, f, f, f, f, f, f, f, f));
    }

    @Test
    void aHolderReachedTwiceInOnePassIsMappedOnce() {
        AtomicInteger maps = new AtomicInteger();
        Operation<DensityFunction> map = args -> {
            maps.incrementAndGet();
            return ZERO;
        };
        RouterMemo.Memo pass = new RouterMemo.Memo(f -> f);
        Object holder = new Object();
        long hits = RouterMemo.HITS.sum();
        assertSame(ZERO, RouterMemo.holder(holder, pass, map));
        assertSame(ZERO, RouterMemo.holder(holder, pass, map));
        assertEquals(1, maps.get());
        assertEquals(hits + 1, RouterMemo.HITS.sum());
        // A new pass, or a plain visitor, maps again.
        RouterMemo.holder(holder, new RouterMemo.Memo(f -> f), map);
        RouterMemo.holder(holder, f -> f, map);
        assertEquals(3, maps.get());
    }

    @Test
    void theCountingWalkMarksAHolderReachedASecondTime() {
        RouterMemo.Counter counter = new RouterMemo.Counter();
        Object holder = new Object();
        RouterMemo.holder(holder, counter, args -> ZERO);
        RouterMemo.holder(new Object(), counter, args -> ZERO);
        assertFalse(counter.shared);
        RouterMemo.holder(holder, counter, args -> ZERO);
        assertTrue(counter.shared);
    }

    @Test
    void aRouterTheAuditRefusesOrThatSharesNothingKeepsThePlainPass() {
        DensityFunction own = new TestSupport.ForeignDensity();
        DensityFunction.Visitor inner = f -> f;
        RandomState refused = stateOf(own);
        long count = RouterMemo.REFUSED.sum();
        assertSame(inner, RouterMemo.firstPass(inner, refused));
        assertEquals(count + 1, RouterMemo.REFUSED.sum());
        assertEquals(RouterMemo.REFUSED_ROUTER, RouterMemo.verdictOf(refused));

        RandomState plain = stateOf(ZERO);
        assertSame(inner, RouterMemo.firstPass(inner, plain));
        assertEquals(RouterMemo.NOT_SHARED, RouterMemo.verdictOf(plain));
        RouterMemo.Memo pass = new RouterMemo.Memo(inner);
        assertSame(pass, RouterMemo.firstPass(pass, plain));
    }
}
