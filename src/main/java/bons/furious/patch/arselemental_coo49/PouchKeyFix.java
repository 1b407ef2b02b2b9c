package bons.furious.patch.arselemental_coo49;

import alexthw.ars_elemental.client.ClientEvents;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Registers Ars Elemental's client event handler, which opens the curio pouch on its key, on the
 * given bus or else on the Forge event bus. Registration happens at most once.
 */
public final class PouchKeyFix {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty(
            "bons_and_furious.arselementalCurioPouchKeybind", "true"));
    /**
     * Set this before register() to pick the bus. If it is null, the Forge event bus is used.
     */
    public static volatile IEventBus bus;
    private static boolean registered;

    private PouchKeyFix() {
    }

    public static synchronized void register() {
        if (!enabled || registered) {
            return;
        }
        // This is set before the attempt, so a failed registration is not retried by a later call.
        registered = true;
        try {
            (bus != null ? bus : MinecraftForge.EVENT_BUS).register(new ClientEvents());
            LOGGER.info("Bons and Furious: arselemental_curio_pouch_keybind: Ars Elemental's curio pouch key now opens the pouch");
        } catch (Throwable t) {
            LOGGER.warn("Bons and Furious: arselemental_curio_pouch_keybind could not register Ars Elemental's pouch key handler ({}); the key stays as before", t.toString());
        }
    }
}
