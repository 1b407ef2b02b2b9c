// Stand-in for L2 Library's dev.xkmc.l2library.util.raytrace.RayTraceUtil, written from this mod's calls.
package dev.xkmc.l2library.util.raytrace;

import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class RayTraceUtil {
    private RayTraceUtil() {
    }

    /** The entity the player looks at within the distance (the stand-in level holds no entities to hit). */
    public static EntityHitResult rayTraceEntity(Player player, double distance, Predicate<Entity> predicate) {
        return null;
    }

    /** The end of a look from the position along the pitch and yaw (degrees) over the distance. */
    public static Vec3 getRayTerm(Vec3 pos, float xRot, float yRot, double distance) {
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
        double horizontal = Math.cos(pitch);
        return new Vec3(pos.f_82479_ + Math.sin(yaw) * horizontal * distance, pos.f_82480_ - Math.sin(pitch) * distance,
                pos.f_82481_ + Math.cos(yaw) * horizontal * distance);
    }
}
