/*
 * Tests three minimap patches. EmptyElementSkip remembers per renderer, in a caller-supplied
 * IdentityHashMap, whether its element walk drew nothing, and skips repeats until the next tick.
 * MapRedrawCap lets an unchanged map picture redraw at most once per configured interval.
 * RadarPacing defers radar rebuilds past the frame while shown, and clears once and rebuilds on
 * draw while hidden. Operations that count calls replace the wrapped walk and radar update.
 */
package bons.furious.patch.xaerominimap_c49;

import bons.furious.TestSupport;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import org.junit.jupiter.api.Test;
import xaero.common.graphics.ImprovedFramebuffer;
import xaero.common.minimap.render.radar.element.RadarRenderer;
import xaero.hud.minimap.element.render.MinimapElementRenderProvider;
import xaero.hud.minimap.radar.RadarSession;
import xaero.hud.minimap.radar.state.RadarList;

class XaeroMinimapTest {
    /** The walk: notes whether the provider is left out, draws {@code drawn} elements. */
    static Operation<Integer> walk(MinimapElementRenderProvider<?, ?> provider, List<Boolean> leftOut, int drawn) {
        // Records leftOut(provider) at call time and returns args[3] plus drawn. With drawn 0 the
        // count comes back as it went in, meaning nothing was drawn.
        return args -> {
            leftOut.add(EmptyElementSkip.leftOut(provider));
            return (Integer) args[3] + drawn;
        };
    }

    @Test
    void emptyRendererSkipsItsWalkUntilTheNextTick() {
        MinimapElementRenderProvider<Entity, Object> provider = new MinimapElementRenderProvider<>() {
        };
        RadarRenderer renderer = new RadarRenderer(provider);
        IdentityHashMap<Object, long[]> seen = new IdentityHashMap<>();
        List<Boolean> leftOut = new ArrayList<>();
        Operation<Integer> empty = walk(provider, leftOut, 0);
        // Slot 3 carries the running element count of 5 that the walk adds to; the other slots are
        // unused by the recording walk.
        Object[] args = {null, renderer, null, 5, null, 0, null};
        // First render after a tick walks (false) and finds nothing drawn. A second render in the
        // same tick is left out (true), and after the next tick it walks again (false).
        EmptyElementSkip.tick();
        assertEquals(5, EmptyElementSkip.render(seen, renderer, 5, empty, args));
        EmptyElementSkip.render(seen, renderer, 5, empty, args);
        EmptyElementSkip.tick();
        EmptyElementSkip.render(seen, renderer, 5, empty, args);
        assertEquals(List.of(false, true, false), leftOut);
        // The mark does not outlast the render call.
        assertFalse(EmptyElementSkip.leftOut(provider));
        // A renderer that drew walks every frame; one not audited is never skipped.
        leftOut.clear();
        EmptyElementSkip.tick();
        EmptyElementSkip.render(seen, renderer, 5, walk(provider, leftOut, 2), args);
        EmptyElementSkip.render(seen, renderer, 5, walk(provider, leftOut, 2), args);
        RadarRenderer other = new RadarRenderer(provider) {
        };
        EmptyElementSkip.render(seen, other, 5, empty, args);
        EmptyElementSkip.render(seen, other, 5, empty, args);
        assertEquals(List.of(false, false, false, false), leftOut);
        // A null provider answers false rather than throwing.
        assertFalse(EmptyElementSkip.leftOut(null));
    }

    @Test
    void unchangedPictureIsRedrawnOncePerInterval() throws Exception {
        // The cap is set to 1 for this test; finally reloads the default config so other tests are
        // unaffected.
        TestSupport.config("xaerominimap_map_redraw_cap=1");
        try {
            redrawnOnce();
        } finally {
            TestSupport.config();
        }
    }

    private static void redrawnOnce() {
        ImprovedFramebuffer scaling = new ImprovedFramebuffer();
        ImprovedFramebuffer rotation = new ImprovedFramebuffer();
        // Trace: the first call redraws and an identical second call is refused. Changing the
        // third argument from 1.0 to 2.0 redraws, and setting rotation's f_83915_ to 256 redraws
        // again. A change in either input forces a redraw inside the interval.
        assertTrue(MapRedrawCap.redraw(scaling, rotation, 1.0, null, null, 1.0, 3, 64, false, true, 0, false));
        assertFalse(MapRedrawCap.redraw(scaling, rotation, 1.0, null, null, 1.0, 3, 64, false, true, 0, false));
        assertTrue(MapRedrawCap.redraw(scaling, rotation, 2.0, null, null, 1.0, 3, 64, false, true, 0, false));
        rotation.f_83915_ = 256;
        assertTrue(MapRedrawCap.redraw(scaling, rotation, 2.0, null, null, 1.0, 3, 64, false, true, 0, false));
    }

    static void applied(String field, Boolean value) throws Exception {
        // Writes a private static Boolean on RadarPacing by reflection; the test later writes null
        // to clear it.
        Field f = RadarPacing.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    @Test
    void radarRebuildWaitsForTheFrameOrTheMinimap() throws Exception {
        Minecraft client = new Minecraft();
        ClientLevel level = new ClientLevel();
        // The client's f_91073_ is set to the same level later passed to tick.
        client.f_91073_ = level;
        int[] lists = new int[1];
        int[] updates = new int[1];
        // updates counts both session.update and the wrapped update operation, so the assertions
        // sum both paths. lists counts clearEntities calls on the single radar list.
        RadarSession session = new RadarSession() {
            @Override
            public void update(ClientLevel level, Entity camera, net.minecraft.world.entity.player.Player player) {
                updates[0]++;
            }
        };
        session.getState().getRadarLists().add(new RadarList() {
            @Override
            public void clearEntities() {
                lists[0]++;
            }
        });
        Operation<Void> update = args -> {
            updates[0]++;
            return null;
        };
        try {
            // Shown: the rebuild is held until after the frame.
            applied("hiddenApplied", false);
            applied("deferApplied", true);
            // Trace while shown: tick holds the update (0), and two afterFrame calls run it once
            // (1). The second afterFrame has nothing pending.
            RadarPacing.tick(1, session, level, null, null, update);
            assertEquals(0, updates[0]);
            RadarPacing.afterFrame();
            RadarPacing.afterFrame();
            assertEquals(1, updates[0]);
            // Hidden: the lists are cleared once and the last rebuild runs when the minimap draws.
            applied("hiddenApplied", true);
            applied("deferApplied", false);
            // Trace while hidden: two ticks clear the list once and run no update (still 1). The
            // next frame followed by drawing runs one update (2).
            RadarPacing.frame();
            RadarPacing.tick(0, session, level, null, null, update);
            RadarPacing.tick(0, session, level, null, null, update);
            assertEquals(1, lists[0]);
            assertEquals(1, updates[0]);
            RadarPacing.frame();
            RadarPacing.drawing();
            assertEquals(2, updates[0]);
            // Drawn this frame, or no level: the update runs at once.
            RadarPacing.tick(0, session, level, null, null, update);
            RadarPacing.tick(0, session, null, null, null, update);
            // Each of the two ticks adds one, from 2 to 4.
            assertEquals(4, updates[0]);
        } finally {
            // Nulling both fields in finally keeps these settings from leaking into other tests.
            applied("hiddenApplied", null);
            applied("deferApplied", null);
        }
    }
}
