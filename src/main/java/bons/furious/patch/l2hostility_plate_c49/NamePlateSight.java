package bons.furious.patch.l2hostility_plate_c49;

import dev.xkmc.l2library.util.raytrace.RayTraceUtil;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * {@code l2hostility_name_plate_hover_direct}: when L2 Hostility's name plates trace for the hovered mob and the look segment clearly misses
 * that mob's box, the trace answers no hit without searching the level's entities. It stands aside when other mods merge mixins into the
 * look trace.
 */
public final class NamePlateSight {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.l2hostilityNamePlateHoverDirect", "true"));

    /**
     * The annotation is matched by class name and read reflectively, so this class needs no Mixin
     * types at compile time.
     */
    private static final String MERGED = "org.spongepowered.asm.mixin.transformer.meta.MixinMerged";

    // ProjectileUtil mixins that do not make this piece stand aside.
    public static final Set<String> TESTED_PROJECTILE_UTIL_MIXINS = Set.of("com.simibubi.create.foundation.mixin.ProjectileUtilMixin",
            "org.valkyrienskies.mod.mixin.world.entity.projectile.ProjectileUtilMixin", "org.vivecraft.mixin.world.entity.projectile.ProjectileUtilMixin");

    /** Padding added to each half-extent of the entity box before the miss test. */
    private static final double GROW = 0.30010001192092894;

    /** Longest trace distance this path handles. */
    private static final double MAX_REACH = 256.0;

    /** Number of traces answered directly. */
    public static long direct;

    /** 0 unknown, >0 no foreign mixins found, <0 foreign mixins found. */
    private static volatile int census;

    private static volatile boolean announced;

    private NamePlateSight() {
    }

    /**
     * Lists once the mixins merged into ProjectileUtil and RayTraceUtil; true only when none outside the tested set are found.
     */
    public static boolean censusOk() {
        // Zero means no census has been taken yet. Concurrent first callers may each take one, and
        // they reach the same answer.
        int settled = census;
        if (settled != 0) {
            return settled > 0;
        }
        Set<String> blocked = new TreeSet<>();
        try {
            collect(Class.forName("net.minecraft.world.entity.projectile.ProjectileUtil", false, NamePlateSight.class.getClassLoader()),
                    TESTED_PROJECTILE_UTIL_MIXINS, blocked);
            // RayTraceUtil has no exempt mixins, so any mixin merged into it blocks this path.
            collect(RayTraceUtil.class, Set.of(), blocked);
        } catch (Throwable failure) {
            // If the mixins cannot be listed, the failure counts as a foreign mixin, so this piece
            // stands aside.
            blocked.add("(could not list them: " + failure + ")");
        }
        if (blocked.isEmpty()) {
            census = 1;
            return true;
        }
        census = -1;
        LOGGER.info("Bons and Furious: l2hostility_name_plate_hover_direct stands aside (other mods change the look trace: {})", blocked);
        return false;
    }

    private static void collect(Class<?> type, Set<String> exempt, Set<String> blocked) throws Exception {
        for (Method method : type.getDeclaredMethods()) {
            for (Annotation annotation : method.getDeclaredAnnotations()) {
                if (annotation.annotationType().getName().equals(MERGED)) {
                    Method accessor = annotation.annotationType().getMethod("mixin");
                    String mixin = String.valueOf(accessor.invoke(annotation));
                    if (!exempt.contains(mixin)) {
                        blocked.add(mixin);
                    }
                }
            }
        }
    }

    /**
     * Returns null when the look segment clearly misses the hovered living entity {@code hovered}; otherwise runs the entity search along the
     * segment, or falls back to {@code RayTraceUtil.rayTraceEntity} when this path does not apply.
     */
    public static EntityHitResult trace(Player player, double distance, Predicate<Entity> filter, Entity hovered) {
        if (!enabled) {
            return RayTraceUtil.rayTraceEntity(player, distance, filter);
        }
        Minecraft client = Minecraft.m_91087_();
        // When the client's f_91076_ is hovered itself, the shipped trace runs.
        if (client != null && client.f_91076_ == hovered) {
            return RayTraceUtil.rayTraceEntity(player, distance, filter);
        }
        if (!censusOk()) {
            return RayTraceUtil.rayTraceEntity(player, distance, filter);
        }
        // The negated test also rejects a NaN distance. The hovered entity must also pass the
        // filter, or the shipped trace answers.
        if (!(hovered instanceof LivingEntity) || !(distance <= MAX_REACH) || !filter.test(hovered)) {
            return RayTraceUtil.rayTraceEntity(player, distance, filter);
        }
        Vec3 eye = new Vec3(player.m_20185_(), player.m_20188_(), player.m_20189_());
        Vec3 term = RayTraceUtil.getRayTerm(eye, player.m_146909_(), player.m_146908_(), distance);
        if (clear(eye.f_82479_, eye.f_82480_, eye.f_82481_, term.f_82479_, term.f_82480_, term.f_82481_, hovered.m_20191_())) {
            player.m_9236_().m_46473_().m_6174_("getEntities");
            direct++;
            if (!announced) {
                announced = true;
                LOGGER.info("Bons and Furious: l2hostility_name_plate_hover_direct applies (L2 Hostility's name plates test the hovered mob directly)");
            }
            return null;
        }
        // The entity search is bounded by the box spanning the segment, grown by 1.0 on every
        // side.
        return ProjectileUtil.m_37304_(player.m_9236_(), player, eye, term, new AABB(eye, term).m_82400_(1.0), filter);
    }

    /**
     * Separating-axis test of the segment from (x1,y1,z1) to (x2,y2,z2) against {@code box} grown by {@link #GROW}: true when a separating
     * axis is found, so the segment cannot meet the box.
     */
    static boolean clear(double x1, double y1, double z1, double x2, double y2, double z2, AABB box) {
        // Each half-extent is widened by GROW, so near misses still go to the real search.
        double hx = (box.f_82291_ - box.f_82288_) * 0.5 + GROW;
        double hy = (box.f_82292_ - box.f_82289_) * 0.5 + GROW;
        double hz = (box.f_82293_ - box.f_82290_) * 0.5 + GROW;
        double sx = (x2 - x1) * 0.5;
        double sy = (y2 - y1) * 0.5;
        double sz = (z2 - z1) * 0.5;
        double cx = x1 + sx - (box.f_82288_ + box.f_82291_) * 0.5;
        double cy = y1 + sy - (box.f_82289_ + box.f_82292_) * 0.5;
        double cz = z1 + sz - (box.f_82290_ + box.f_82293_) * 0.5;
        double ax = Math.abs(sx);
        double ay = Math.abs(sy);
        double az = Math.abs(sz);
        // The first three tests use the box axes and the last three use the segment direction
        // crossed with each box axis. Only a proven separating axis returns true, so rounding or
        // padding errs toward running the full search. Example: segment (0,0,0) to (4,0,0) against
        // box [10,11]x[0,1]x[0,1] gives a half-extent of about 0.8 and c = (-8.5,-0.5,-0.5); since
        // 8.5 > 0.8 + 2, the segment is clear.
        return Math.abs(cx) > hx + ax
                || Math.abs(cy) > hy + ay
                || Math.abs(cz) > hz + az
                || Math.abs(cy * sz - cz * sy) > hy * az + hz * ay
                || Math.abs(cz * sx - cx * sz) > hx * az + hz * ax
                || Math.abs(cx * sy - cy * sx) > hx * ay + hy * ax;
    }
}
