package bons.furious.patch.terracurio_coo49;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Leaves a target change out of Terra Curio's aggro retarget pass when the new target is the level's
 * only player; for slimes only while CuriosPresence reports that player quiet. Disabled with
 * -Dbons_and_furious.terracurioAggroScanSoloGate=false.
 */
public final class TerraAggroGate {
    /**
     * On unless the property is exactly "false" in any letter case.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.terracurioAggroScanSoloGate", "true"));
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    // Number of target changes left out.
    public static long skipped;

    // Looked up reflectively so this class names no curio code directly.
    private static final MethodHandle QUIET = find(
            "bons.furious.patch.curios_presence.CuriosPresence", "quiet",
            MethodType.methodType(boolean.class, LivingEntity.class));

    private static volatile boolean announced;

    private TerraAggroGate() {
    }

    /**
     * The class is loaded without running its initializer. On failure the handle is null, and the
     * warning is logged once, when this class initializes.
     */
    private static MethodHandle find(String className, String name, MethodType type) {
        try {
            return MethodHandles.lookup()
                    .findStatic(Class.forName(className, false, TerraAggroGate.class.getClassLoader()), name, type);
        } catch (ReflectiveOperationException | LinkageError e) {
            LOGGER.warn("Bons and Furious: terracurio_aggro_scan_solo_gate cannot reach {}.{} ({}); slimes' target"
                            + " changes run the stock code", className, name, e.toString());
            return null;
        }
    }

    static boolean quiet(LivingEntity player) {
        // With no handle no player counts as quiet, so slimes always keep their target change.
        if (QUIET == null) return false;
        try {
            // invokeExact needs the call to match (LivingEntity)boolean exactly, hence the boolean
            // cast.
            return (boolean) QUIET.invokeExact(player);
        } catch (Throwable e) {
            // Any failure from the call counts as not quiet.
            return false;
        }
    }

    // True when the level has exactly one player and it is the new target; a slime additionally needs
    // that player to be quiet.
    public static boolean skip(LivingChangeTargetEvent event) {
        if (!enabled) return false;
        LivingEntity entity = event.getEntity();
        List<? extends Player> players = entity.m_9236_().m_6907_();
        // The target is compared by identity. With zero players or more than one, nothing is
        // skipped.
        if (players.size() != 1 || players.get(0) != event.getNewTarget()) return false;
        if (entity instanceof Slime && !quiet(players.get(0))) return false;
        // A plain counter; increments from several threads at once may be lost.
        skipped++;
        // The check and the set are separate steps, so concurrent first skips may each log.
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: terracurio_aggro_scan_solo_gate applies (Terra Curio's aggro"
                    + " retarget pass is left out while the target is the level's only player)");
        }
        return true;
    }
}
