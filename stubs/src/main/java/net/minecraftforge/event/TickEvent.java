// Stand-in for Forge's net.minecraftforge.event.TickEvent, written from this mod's calls.
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.Event;

public class TickEvent extends Event {
    public enum Phase {
        START, END
    }

    public final Phase phase;

    protected TickEvent(Phase phase) {
        this.phase = phase;
    }

    public static class ClientTickEvent extends TickEvent {
        public ClientTickEvent(Phase phase) {
            super(phase);
        }
    }

    public static class ServerTickEvent extends TickEvent {
        public ServerTickEvent(Phase phase) {
            super(phase);
        }
    }

    public static class PlayerTickEvent extends TickEvent {
        public final net.minecraft.world.entity.player.Player player;

        public PlayerTickEvent(Phase phase, net.minecraft.world.entity.player.Player player) {
            super(phase);
            this.player = player;
        }
    }
}
