package bons.furious.patch.mowziesmobs_attach_c49;

import com.bobmowzie.mowziesmobs.server.capability.AbilityCapability;
import com.bobmowzie.mowziesmobs.server.capability.FrozenCapability;
import com.bobmowzie.mowziesmobs.server.capability.LivingCapability;
import com.bobmowzie.mowziesmobs.server.capability.PlayerCapability;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.event.AttachCapabilitiesEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Detects when Mowzie's Mobs capabilities are already attached to a living entity, so a
 * second attachment of the same set can be skipped.
 */
public final class MowzieAttachDedupe {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    public static volatile boolean enabled =
        !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.mowziesmobsCapabilityAttachDedupe", "true"));

    /**
     * alreadyAttached only reports true when the providers sit under exactly these keys.
     */
    private static final ResourceLocation FROZEN =
        new ResourceLocation("mowziesmobs", "frozen");
    private static final ResourceLocation LAST_DAMAGE =
        new ResourceLocation("mowziesmobs", "last_damage");
    private static final ResourceLocation ABILITY =
        new ResourceLocation("mowziesmobs", "ability");
    private static final ResourceLocation PLAYER =
        new ResourceLocation("mowziesmobs", "player");

    private static volatile boolean announced;

    private MowzieAttachDedupe() {}

    /**
     * True when the event already holds the frozen and living providers, plus the player
     * and ability providers for players.
     */
    public static boolean alreadyAttached(AttachCapabilitiesEvent<Entity> event) {
        // False means "not attached yet", so when disabled, attachment is never skipped.
        if (!enabled) return false;
        Object entity = event.getObject();
        // Non-living entities are never treated as already attached.
        if (!(entity instanceof LivingEntity)) return false;
        Map<ResourceLocation, ICapabilityProvider> caps = event.getCapabilities();
        // The frozen and living providers are required for every living entity. If either one is
        // missing, or of another class, the set counts as not attached.
        if (!is(caps, FROZEN, FrozenCapability.FrozenProvider.class)
            || !is(caps, LAST_DAMAGE, LivingCapability.LivingProvider.class)) return false;
        // Players must also carry the player and ability providers before the set counts as
        // complete.
        if (entity instanceof Player) {
            if (!is(caps, PLAYER, PlayerCapability.PlayerProvider.class)
                || !is(caps, ABILITY, AbilityCapability.AbilityProvider.class)) return false;
        }
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: mowziesmobs_capability_attach_dedupe applies (entities keep one set of Mowzie's Mobs capabilities instead of two)");
        }
        return true;
    }

    /** True when the provider under the key is exactly of the given class. */
    private static boolean is(Map<ResourceLocation, ICapabilityProvider> caps,
                              ResourceLocation key, Class<?> exactProvider) {
        ICapabilityProvider provider = caps.get(key);
        // An exact class match: a subclass or an unrelated provider under the same key does not
        // count.
        return provider != null && provider.getClass() == exactProvider;
    }
}
