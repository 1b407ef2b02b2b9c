/*
 * Tests CompendiumSaves, which holds the saves requested inside an around pass and runs only the
 * last one when the pass ends. It also tests MeterClamp.clamp. A save outside any pass runs at
 * once, and an inner pass flushes its own held save when it exits. A pass that throws still
 * flushes before the exception leaves it. HELD is a static counter, so tests check its increase.
 */
package bons.furious.patch.tact_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class TactTest {
    @Test
    void anUnlockPassSavesOnceWithTheLastRequest() {
        List<Object> saved = new ArrayList<>();
        Operation<Void> save = args -> {
            saved.add(args[0]);
            return null;
        };
        long held = CompendiumSaves.HELD.get();
        CompendiumSaves.around("pass", args -> {
            CompendiumSaves.save("first", "player", save);
            CompendiumSaves.save("second", "player", save);
            return null;
        });
        assertEquals(List.of("second"), saved);
        // Both requests count as held, although only the second is saved.
        assertEquals(held + 2, CompendiumSaves.HELD.get());
        // Outside a pass a save runs at once.
        CompendiumSaves.save("alone", "player", save);
        assertEquals(List.of("second", "alone"), saved);
    }

    @Test
    void aThrowingPassStillSavesAndAnInnerPassFlushesItsOwn() {
        List<Object> saved = new ArrayList<>();
        Operation<Void> save = args -> {
            saved.add(args[0]);
            return null;
        };
        CompendiumSaves.around("outer", outer -> {
            CompendiumSaves.save("outer", "player", save);
            CompendiumSaves.around("inner", inner -> {
                CompendiumSaves.save("inner", "player", save);
                return null;
            });
            // The inner pass saved only its own request, and the outer one stays held until the
            // outer pass ends.
            assertEquals(List.of("inner"), saved);
            return null;
        });
        assertEquals(List.of("inner", "outer"), saved);
        assertThrows(IllegalStateException.class, () -> CompendiumSaves.around("pass", args -> {
            CompendiumSaves.save("thrown", "player", save);
            throw new IllegalStateException();
        }));
        // Index 2 comes after inner and outer in this test's list, so the throwing pass's save ran
        // before the exception reached assertThrows.
        assertEquals("thrown", saved.get(2));
    }

    @Test
    void theMeterStaysWithinTheWidenedRange() {
        // Worked cases for clamp(value, second): 1.7 with 1.5 gives 1.5, 1.2 with 0.5 gives 1.0,
        // -0.5 with -0.2 gives -0.2, and 0.4 with 0.5 stays 0.4.
        assertEquals(1.5F, MeterClamp.clamp(1.7F, 1.5F));
        assertEquals(1.0F, MeterClamp.clamp(1.2F, 0.5F));
        assertEquals(-0.2F, MeterClamp.clamp(-0.5F, -0.2F));
        assertEquals(0.4F, MeterClamp.clamp(0.4F, 0.5F));
        // JUnit's float assertEquals treats NaN as equal to NaN, so this checks that NaN passes
        // through unchanged.
        assertEquals(Float.NaN, MeterClamp.clamp(Float.NaN, 1.0F));
        // enabled is static. With it off the value passes through unchanged, and the finally block
        // turns it back on.
        MeterClamp.enabled = false;
        try {
            assertEquals(1.7F, MeterClamp.clamp(1.7F, 1.5F));
        } finally {
            MeterClamp.enabled = true;
        }
    }
}
