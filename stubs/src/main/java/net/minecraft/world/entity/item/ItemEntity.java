// Stand-in for Minecraft's net.minecraft.world.entity.item.ItemEntity, written from this mod's calls.
package net.minecraft.world.entity.item;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ItemEntity extends Entity {
    /** A dropped item: it hops up with a small random sideways motion. */
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(level, x, y, z, stack, ThreadLocalRandom.current().nextDouble() * 0.2 - 0.1, 0.2,
                ThreadLocalRandom.current().nextDouble() * 0.2 - 0.1);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        // Only the motion is kept, while Minecraft also sets the level, position and stack.
        m_20256_(new Vec3(dx, dy, dz));
    }
}
