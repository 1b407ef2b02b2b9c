/*
 * Subscribes to Forge's client event bus and calls ClassWarmup's handler when a title screen
 * opens, when the client player logs in and when it logs out. Registration is by annotation and on
 * the client side only.
 */
package bons.furious.patch.client_class_warmup;

import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Hands the three moments of {@link ClassWarmup} over from Forge's client events: title screen, join, leave. */
@Mod.EventBusSubscriber(modid = "bons_and_furious", value = Dist.CLIENT)
public final class WarmupMoments {
    private WarmupMoments() {
    }

    @SubscribeEvent
    public static void onScreenOpening(ScreenEvent.Opening event) {
        // Every screen opening passes through here; only a TitleScreen, or a subclass of it,
        // triggers the call, and it does so each time one opens.
        if (event.getNewScreen() instanceof TitleScreen) {
            ClassWarmup.onTitleScreen();
        }
    }

    @SubscribeEvent
    public static void onLoggingIn(ClientPlayerNetworkEvent.LoggingIn event) {
        ClassWarmup.onJoin();
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        ClassWarmup.onLeave();
    }
}
