package bons.furious.patch.cataclysm_c49;

import bons.furious.mixin.cataclysm_c49.CataclysmEntityDimensionsAccessor;

import com.github.L_Ender.cataclysm.entity.Deepling.AbstractDeepling;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Lets a deepling skip the wrapped room check while its swim state is unchanged and its
 * cached dimensions already match the ones its current pose would give.
 */
public final class DeeplingSwim {

    // Key reported in the one-shot log line.
    public static final String KEY = "cataclysm_deepling_swim_refresh_skip";

    private DeeplingSwim() {
    }

    public static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    // On unless -Dbons_and_furious.cataclysmDeeplingSwimRefreshSkip=false is set.
    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.cataclysmDeeplingSwimRefreshSkip", "true"));
    /**
     * Set once and never cleared, so the log line is written at most once per flag reset.
     */
    private static volatile boolean announced;

    /**
     * Returns {@code false} without running the wrapped check when the patch is enabled, the
     * deepling's swim flag equals {@code swim} and its dimensions are {@link #settled};
     * otherwise runs the original operation.
     */
    public static boolean room(AbstractDeepling deepling, boolean swim, Level level, Entity entity, AABB aabb, Operation<Boolean> original) {
        // The dimension lookup in settled happens only after the enabled flag and the swim state
        // both match.
        if (enabled && deepling.getDeeplingSwim() == swim && settled(deepling)) {
            // Log once the first time the skip applies.
            if (!announced) {
                announced = true;
                LOGGER.info("Bons and Furious: {} applies (deeplings refresh their size only when their swim state or pose changes)", KEY);
            }
            return false;
        }
        // The original gets the arguments unchanged; deepling and swim only decide whether to
        // skip.
        return original.call(level, entity, aabb);
    }

    /**
     * Whether this deepling's cached dimensions are present and equal, in width, height and
     * fixed flag, to the dimensions computed for its current pose.
     */
    static boolean settled(AbstractDeepling deepling) {
        EntityDimensions actual = ((CataclysmEntityDimensionsAccessor) deepling).bons$cataclysmDimensions();
        EntityDimensions fresh = deepling.m_6972_(deepling.m_20089_());
        // A null on either side counts as unsettled, so the original check runs. The floats are
        // compared with ==, so any difference at all, however small, also runs it.
        return actual != null && fresh != null
                && actual.f_20377_ == fresh.f_20377_
                && actual.f_20378_ == fresh.f_20378_
                && actual.f_20379_ == fresh.f_20379_;
    }
}
