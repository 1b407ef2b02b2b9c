// Stand-in for Forge's net.minecraftforge.event.entity.player.PlayerEvent, written from this mod's calls.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Event;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class PlayerEvent extends Event {
    private final Player player;

    public PlayerEvent(Player player) {
        this.player = player;
    }

    public Player getEntity() {
        return player;
    }

    public static class Clone extends PlayerEvent {
        private final Player original;
        /**
         * No isWasDeath getter here, unlike Forge, so the flag cannot be read.
         */
        private final boolean wasDeath;

        public Clone(Player player, Player oldPlayer, boolean wasDeath) {
            super(player);
            this.original = oldPlayer;
            this.wasDeath = wasDeath;
        }

        public Player getOriginal() {
            return original;
        }
    }

    public static class PlayerChangedDimensionEvent extends PlayerEvent {
        /**
         * Only the origin dimension here; Forge's also has the destination, read by getTo.
         */
        private final ResourceKey<Level> from;

        public PlayerChangedDimensionEvent(Player player, ResourceKey<Level> from) {
            super(player);
            this.from = from;
        }

        public ResourceKey<Level> getFrom() {
            return from;
        }
    }

    public static class PlayerLoggedOutEvent extends PlayerEvent {
        public PlayerLoggedOutEvent(Player player) {
            super(player);
        }
    }
}
