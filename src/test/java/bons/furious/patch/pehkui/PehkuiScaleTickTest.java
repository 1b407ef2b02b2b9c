/*
 * Checks the wrapper that ScaleUtilsTickMixin.tickScale puts around a ScaleData tick. Pre-tick
 * listeners run first, then the tick, then post-tick listeners. While PehkuiScaleTick.enabled is
 * set, an empty listener collection is not walked at all. Walked logs each walk into the shared
 * calls list, and data builds a ScaleData whose type hands back the given collections and whose
 * tick logs itself, so one ordered list shows the whole sequence.
 */
package bons.furious.patch.pehkui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import bons.furious.mixin.pehkui.ScaleUtilsTickMixin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

import virtuoel.pehkui.api.ScaleData;
import virtuoel.pehkui.api.ScaleEventCallback;
import virtuoel.pehkui.api.ScaleType;

class PehkuiScaleTickTest {
    final List<String> calls = new ArrayList<>();

    /** A listener collection that notes when it is walked. */
    final class Walked extends ArrayList<ScaleEventCallback> {
        final String name;

        Walked(String name) {
            this.name = name;
        }

        @Override
        public void forEach(Consumer<? super ScaleEventCallback> action) {
            // The walk is logged before any listener runs, so the log can tell an empty walk apart
            // from no walk.
            calls.add("walk " + name);
            super.forEach(action);
        }
    }

    ScaleData data(Collection<ScaleEventCallback> pre, Collection<ScaleEventCallback> post) {
        ScaleType type = new ScaleType() {
            @Override
            public Collection<ScaleEventCallback> getPreTickEvent() {
                return pre;
            }

            @Override
            public Collection<ScaleEventCallback> getPostTickEvent() {
                return post;
            }
        };
        return new ScaleData(type) {
            @Override
            public void tick() {
                calls.add("tick");
            }
        };
    }

    @Test
    void listenersRunAroundTheTickAndEmptyCollectionsAreNotWalked() {
        Walked pre = new Walked("pre"), post = new Walked("post");
        pre.add(data -> calls.add("pre listener"));
        ScaleUtilsTickMixin.tickScale(data(pre, post));
        // post holds no listener, so no "walk post" entry appears; pre holds one, so it is walked
        // and its listener runs before the tick.
        assertEquals(List.of("walk pre", "pre listener", "tick"), calls);
    }

    @Test
    void switchedOffEveryCollectionIsWalked() {
        // The flag is restored in finally so that a failing call cannot leave it off for other
        // tests.
        PehkuiScaleTick.enabled = false;
        try {
            ScaleUtilsTickMixin.tickScale(data(new Walked("pre"), new Walked("post")));
        } finally {
            PehkuiScaleTick.enabled = true;
        }
        assertEquals(List.of("walk pre", "tick", "walk post"), calls);
    }
}
