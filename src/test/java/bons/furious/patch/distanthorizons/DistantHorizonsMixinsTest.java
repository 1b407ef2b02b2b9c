/*
 * Tests two Distant Horizons mixins on anonymous instances whose fields are set by reflection: the
 * ignored-dimension check and the cloud culling test. cloud builds parameters with the given
 * instance offsets and a width of 8, and the culling method is invoked reflectively with a null
 * handler, three floats and those parameters.
 */
package bons.furious.patch.distanthorizons;

import static org.junit.jupiter.api.Assertions.assertEquals;

import bons.furious.mixin.distanthorizons.CloudParamsAccessor;
import bons.furious.mixin.distanthorizons.CloudRenderHandlerMixin;
import bons.furious.mixin.distanthorizons.IgnoredDimensionCsvHandlerMixin;

import com.seibel.distanthorizons.core.render.renderer.CloudRenderHandler;
import com.seibel.distanthorizons.core.util.math.DhVec3d;
import com.seibel.distanthorizons.core.util.math.DhVec3f;
import com.seibel.distanthorizons.core.wrapperInterfaces.minecraft.IMinecraftRenderWrapper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;

class DistantHorizonsMixinsTest {

    static void set(Class<?> owner, Object target, String field, Object value) throws Exception {
        Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }

    static CloudParamsAccessor cloud(int x, int z) {
        return new CloudParamsAccessor() {
            public int bons$instanceOffsetX() {
                return x;
            }

            public int bons$instanceOffsetZ() {
                return z;
            }

            public float bons$widthInBlocks() {
                return 8;
            }
        };
    }

    @Test
    void ignoredDimensionsMatchTheNameAfterTheFirstAtWithoutCase() throws Exception {
        IgnoredDimensionCsvHandlerMixin handler = new IgnoredDimensionCsvHandlerMixin() {
        };
        // With dimensionNames unset, nothing is ignored.
        assertEquals(false, handler.dimensionNameShouldBeIgnored("minecraft@the_nether"));
        set(IgnoredDimensionCsvHandlerMixin.class, handler, "dimensionNames", new String[] {null, "THE_NETHER", "overworld"});
        // The null entry is skipped; THE_NETHER matches the_nether regardless of case, and a name
        // with no @ such as overworld is compared whole. the_nether_deep is not the_nether and
        // does not match.
        assertEquals(true, handler.dimensionNameShouldBeIgnored("minecraft@the_nether"));
        assertEquals(true, handler.dimensionNameShouldBeIgnored("overworld"));
        assertEquals(false, handler.dimensionNameShouldBeIgnored("a@the_nether_deep"));
        assertEquals(false, handler.dimensionNameShouldBeIgnored("the_end"));
    }

    @Test
    void cloudsNearTheCameraStayAndOthersAreCulledWhenFarOrBehind() throws Exception {
        CloudRenderHandlerMixin mixin = new CloudRenderHandlerMixin() {
        };
        set(CloudRenderHandlerMixin.class, mixin, "cullingCorners", new DhVec3d[] {new DhVec3d(), new DhVec3d(), new DhVec3d(), new DhVec3d()});
        set(CloudRenderHandlerMixin.class, null, "MC_RENDER", new IMinecraftRenderWrapper() {
            public DhVec3d getCameraExactPosition() {
                return new DhVec3d(0, 64, 0);
            }

            public DhVec3f getLookAtVector() {
                return new DhVec3f(2, 0, 0);
            }
        });
        // The camera sits at (0, 64, 0) looking along +x, so positive first float arguments lie
        // ahead of it and negative ones behind.
        Method culled = CloudRenderHandlerMixin.class.getDeclaredMethod("bons$shouldCloudBeCulled",
                CloudRenderHandler.class, float.class, float.class, float.class, Object.class);
        culled.setAccessible(true);
        // MC_RENDER is static, so the finally resets it to null for other tests.
        try {
            // the camera's own instance and its neighbours, even far behind
            assertEquals(false, culled.invoke(mixin, null, -90000f, 192f, 0f, cloud(1, -1)));
            assertEquals(false, culled.invoke(mixin, null, 1000f, 192f, -4f, cloud(2, 0)));
            // beyond 256 * 16 * 1.5 = 6144 blocks on every corner
            assertEquals(true, culled.invoke(mixin, null, 6200f, 192f, 0f, cloud(2, 0)));
            // 6140 is just under the 6144 limit, so this cloud is kept.
            assertEquals(false, culled.invoke(mixin, null, 6140f, 192f, 0f, cloud(2, 0)));
            // no corner in front of the view
            assertEquals(true, culled.invoke(mixin, null, -1000f, 192f, 0f, cloud(-2, 0)));
        } finally {
            set(CloudRenderHandlerMixin.class, null, "MC_RENDER", null);
        }
    }
}
