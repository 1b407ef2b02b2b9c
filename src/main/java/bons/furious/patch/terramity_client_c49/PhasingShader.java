package bons.furious.patch.terramity_client_c49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.eventbus.api.Event;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Keeps Terramity's screen effects to this client's own player: the effect procedure is skipped on the client for
 * any other entity, and a shutdown only removes a post effect that Terramity itself loaded.
 */
public final class PhasingShader {
    public static final String KEY = "terramity_phasing_shader_local_only";
    public static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.terramityPhasingShaderLocalOnly", "true"));

    private static volatile boolean announced;
    /** The post chain loaded through {@link #load}, or {@code null} after it was shut down. */
    static PostChain ours;

    private PhasingShader() {
    }

    /** Runs the procedure unless it is on the client for an entity other than the local player. */
    public static void execute(Event event, LevelAccessor world, Entity entity,
                               Operation<Void> original) {
        // The procedure is skipped only when enabled, both arguments are non-null, world.m_5776_()
        // is true and the entity is not the client's f_91074_. Every other case runs it.
        if (!enabled || entity == null || world == null || !world.m_5776_()
                || entity == Minecraft.m_91087_().f_91074_) {
            original.call(event, world, entity);
            return;
        }

        announce();
    }

    /** Loads the effect and remembers the resulting post chain. */
    public static void load(GameRenderer renderer, ResourceLocation shader,
                            Operation<Void> original) {
        original.call(renderer, shader);
        // This is read after the load call, so it records the chain that the load left on the
        // renderer.
        PhasingShader.ours = renderer.m_109149_();
    }

    /** Shuts the current post effect down only if it is the one remembered by {@link #load}. */
    public static void shutdown(GameRenderer renderer, Operation<Void> original) {
        // When disabled, every shutdown proceeds. Two nulls also match, so a shutdown with no
        // chain set and none remembered still runs.
        if (!enabled || renderer.m_109149_() == PhasingShader.ours) {
            PhasingShader.ours = null;
            original.call(renderer);
            return;
        }

        // A chain not remembered by load stays active, and only the log line is written.
        announce();
    }

    private static void announce() {
        if (!announced) {
            announced = true;
            LOGGER.info(
                    "Bons and Furious: {} applies (Terramity's screen effects follow only this client's own player and leave other post effects alone)",
                    KEY);
        }
    }
}
