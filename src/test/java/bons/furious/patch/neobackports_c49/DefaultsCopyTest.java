/*
 * Tests DefaultsCopy, which keeps one ImmutableMap copy of a defaults map per generation, with
 * bump starting a new generation. The copyOf field counts how often the wrapped original copy
 * runs, and JUnit gives each test a new instance, so every test starts counting from zero.
 */
package bons.furious.patch.neobackports_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.google.common.collect.ImmutableMap;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class DefaultsCopyTest {
    final AtomicInteger copies = new AtomicInteger();
    final Operation<ImmutableMap<?, ?>> copyOf = args -> {
        copies.incrementAndGet();
        return ImmutableMap.copyOf((Map<?, ?>) args[0]);
    };

    @Test
    void theDefaultsAreCopiedOncePerGeneration() {
        Map<String, Integer> defaults = new HashMap<>(Map.of("a", 1));
        // bump first, so a copy kept by another test is not returned here.
        DefaultsCopy.bump();
        ImmutableMap<?, ?> first = DefaultsCopy.copyOf(defaults, copyOf);
        assertSame(first, DefaultsCopy.copyOf(defaults, copyOf));
        assertEquals(1, copies.get());

        // A change to the map is not seen until the next bump; after it the copy holds both
        // entries and the original has run twice.
        defaults.put("b", 2);
        DefaultsCopy.bump();
        assertEquals(Map.of("a", 1, "b", 2), DefaultsCopy.copyOf(defaults, copyOf));
        assertEquals(2, copies.get());
    }

    @Test
    void switchedOffEveryCallCopies() {
        // Turned off, every copyOf call goes to the original: two calls, two copies.
        DefaultsCopy.enabled = false;
        try {
            DefaultsCopy.copyOf(Map.of(), copyOf);
            DefaultsCopy.copyOf(Map.of(), copyOf);
        } finally {
            DefaultsCopy.enabled = true;
        }
        assertEquals(2, copies.get());
    }
}
