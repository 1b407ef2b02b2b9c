// Stand-in for Forge's net.minecraftforge.client.event.ClientPlayerNetworkEvent, written from this mod's calls.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;
import net.minecraft.client.player.LocalPlayer;

public abstract class ClientPlayerNetworkEvent extends Event {
    /**
     * Carries no player, game mode or connection, unlike Forge's logging events.
     */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }

    public static class LoggingIn extends ClientPlayerNetworkEvent {
    }

    /** The client player was replaced (respawn, dimension change). */
    public static class Clone extends ClientPlayerNetworkEvent {
        private final LocalPlayer oldPlayer;
        private final LocalPlayer newPlayer;

        public Clone(LocalPlayer oldPlayer, LocalPlayer newPlayer) {
            this.oldPlayer = oldPlayer;
            this.newPlayer = newPlayer;
        }

        public LocalPlayer getNewPlayer() {
            return newPlayer;
        }
    }
}
