/*
 * On a player clone, copies the spell cooldown capability from the original player to the new one
 * by saving the source into a fresh CompoundTag and loading that tag into the target. The copy
 * runs only when the keep switch is on and both players carry the capability; each copy bumps a
 * counter, and the first one logs a notice.
 */
package bons.furious.patch.arsnspells_coo49;

import com.otectus.arsnspells.data.CooldownData;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Carries the spell cooldown capability to the cloned player by saving it to NBT and loading
 * that into the new player's capability.
 */
public final class AnsCooldowns {
    static final String KEY = "arsnspells_keep_cooldowns_on_clone";
    /**
     * Defaults to true; only the property value "false", in any letter case, turns the copy off.
     */
    public static volatile boolean keep = !"false".equalsIgnoreCase(System.getProperty(
            "bons_and_furious.arsnspellsKeepCooldownsOnClone", "true"));
    public static long copied;
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    private static volatile boolean announced;

    private AnsCooldowns() {
    }

    public static void copy(PlayerEvent.Clone event) {
        if (!keep || event == null) {
            return;
        }
        Player original = event.getOriginal();
        Player clone = event.getEntity();
        if (original == null || clone == null) {
            return;
        }
        // The nested ifPresent calls mean nothing happens unless both original and clone expose
        // the capability.
        original.getCapability(CooldownData.COOLDOWN_CAP).ifPresent(source ->
                clone.getCapability(CooldownData.COOLDOWN_CAP).ifPresent(target -> {
                    CompoundTag copy = new CompoundTag();
                    source.save(copy);
                    target.load(copy);
                    copied++;
                    if (!announced) {
                        announced = true;
                        LOGGER.info("Bons and Furious: {}: spell cooldowns are carried to the respawned player", KEY);
                    }
                }));
    }
}
