package bons.furious.patch.cognition_coo49;

import net.minecraft.world.level.Level;

/**
 * Host for the {@code cognition_client_infection_skip} patch: infection is skipped on client
 * levels.
 */
public final class InfectionSkip {
    private InfectionSkip() {
    }

    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.cognitionClientInfectionSkip", "true"));

    public static boolean skip(Level level) {
        // A null level is never skipped.
        return enabled && level != null && level.f_46443_;
    }
}
