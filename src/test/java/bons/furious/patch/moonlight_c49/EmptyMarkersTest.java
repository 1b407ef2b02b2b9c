package bons.furious.patch.moonlight_c49;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.mixin.moonlight_c49.MoonlightEmptyMarkerMixin;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import net.mehvahdjukaar.moonlight.api.map.ExpandedMapData;
import net.minecraft.world.level.BlockGetter;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

class EmptyMarkersTest {
    static class MapData extends MoonlightEmptyMarkerMixin implements ExpandedMapData {
        final Map<String, Object> markers = new HashMap<>();

        public Map<String, ?> getCustomMarkers() {
            return markers;
        }
    }

    @Test
    void moonlightsRefreshReturnsEarlyOnlyForMapsWithoutMarkers() throws Exception {
        Method handler = MoonlightEmptyMarkerMixin.class.getDeclaredMethod("bons$skipEmptyMarkerRefresh",
                BlockGetter.class, int.class, int.class, CallbackInfo.class, CallbackInfo.class);
        handler.setAccessible(true);
        MapData map = new MapData();
        CallbackInfo own = new CallbackInfo("checkCustomDeco", true);
        CallbackInfo target = new CallbackInfo("m_77880_", true);
        handler.invoke(map, null, 0, 0, own, target);
        assertTrue(target.isCancelled());
        assertFalse(own.isCancelled());
        map.markers.put("banner", new Object());
        target = new CallbackInfo("m_77880_", true);
        handler.invoke(map, null, 0, 0, own, target);
        assertFalse(target.isCancelled());
    }

    @Test
    void switchedOffEveryMapRefreshes() {
        EmptyMarkers.enabled = false;
        try {
            assertFalse(EmptyMarkers.nothingToRefresh(new MapData()));
        } finally {
            EmptyMarkers.enabled = true;
        }
    }
}
