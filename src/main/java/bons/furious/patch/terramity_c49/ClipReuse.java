package bons.furious.patch.terramity_c49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;

import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Lets Terramity's tick procedures reuse a ray they just traced: the first trace is remembered together with its
 * level and endpoints, and a second trace with the same level and endpoints returns the remembered result.
 */
public final class ClipReuse {
    public static final String KEY = "terramity_procedure_clip_reuse";
    public static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.terramityProcedureClipReuse", "true"));

    private static volatile boolean announced;

    private ClipReuse() {}

    /**
     * Traces the ray and, when enabled, stores the level, both endpoints and the result in {@code tape}.
     */
    public static BlockHitResult first(Level level, ClipContext context,
                                       Operation<BlockHitResult> clip, LocalRef<Object[]> tape) {
        // The ray is always traced here. When disabled, the tape is set to null, so again() cannot
        // reuse the result.
        BlockHitResult trace = clip.call(level, context);
        // remember what the result depends on, to match a later trace against it
        tape.set(enabled ? new Object[] {level, context.m_45702_(), context.m_45693_(), trace} : null);
        return trace;
    }

    /**
     * Returns the stored result when the level and both endpoints match the stored trace, otherwise traces anew.
     */
    public static BlockHitResult again(Level level, ClipContext context,
                                       Operation<BlockHitResult> clip, LocalRef<Object[]> tape) {
        Object[] cached = tape.get();
        // The level is matched by identity and the endpoints by equals; no other setting of the
        // context is compared.
        if (enabled && cached != null && cached[0] == level && cached[1].equals(context.m_45702_())
                && cached[2].equals(context.m_45693_())) {
            if (!ClipReuse.announced) {
                ClipReuse.announced = true;
                ClipReuse.LOGGER.info(
                    "Bons and Furious: {} applies (Terramity's tick procedures reuse a ray they just traced)",
                    "terramity_procedure_clip_reuse");
            }
            return (BlockHitResult) cached[3];
        }

        // A miss traces again and overwrites the tape, so the next call matches against this
        // newest trace.
        return first(level, context, clip, tape);
    }
}
