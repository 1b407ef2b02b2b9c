// Stand-in for Forge's net.minecraftforge.event.ForgeEventFactory, written from this mod's calls.
package net.minecraftforge.event;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public final class ForgeEventFactory {
    private ForgeEventFactory() {
    }

    /** getMobGriefingEvent: the mob griefing rule; the stand-in keeps no game rules, so the rule's default (on). */
    public static boolean getMobGriefingEvent(Level level, Entity entity) {
        return true;
    }
}
