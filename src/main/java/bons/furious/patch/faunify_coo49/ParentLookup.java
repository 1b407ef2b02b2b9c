package bons.furious.patch.faunify_coo49;

import bons.furious.mixin.faunify_coo49.LevelEntityGetterAccessor;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * On the client, a millipede segment finds a missing parent by its UUID instead of a
 * box search. The shadow mode compares the lookup against the original search and
 * logs mismatches.
 */
@SuppressWarnings("all")
public final class ParentLookup {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.faunifyMillipedeParentUuidLookup", "true"));

    /** When set, lookup results are compared against the original search. */
    public static final boolean SHADOW =
            Boolean.getBoolean("bons_and_furious.faunifyMillipedeParentUuidLookup.shadow");

    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    private static volatile boolean announced;

    private ParentLookup() {}

    /** Whether the parent lies in the sections the box search visits and touches the box. */
    static boolean reached(Entity parent, AABB segmentBox) {
        BlockPos position = parent.m_20183_();
        int sectionX = SectionPos.m_123171_(position.m_123341_());
        int sectionY = SectionPos.m_123171_(position.m_123342_());
        int sectionZ = SectionPos.m_123171_(position.m_123343_());
        // The section range is widened by 2 on x and z, 4 below and none above, before the
        // parent's own box must touch the segment box.
        return sectionX >= SectionPos.m_175552_(segmentBox.f_82288_ - 2.0D)
                && sectionX <= SectionPos.m_175552_(segmentBox.f_82291_ + 2.0D)
                && sectionY >= SectionPos.m_175552_(segmentBox.f_82289_ - 4.0D)
                && sectionY <= SectionPos.m_175552_(segmentBox.f_82292_ + 0.0D)
                && sectionZ >= SectionPos.m_175552_(segmentBox.f_82290_ - 2.0D)
                && sectionZ <= SectionPos.m_175552_(segmentBox.f_82293_ + 2.0D)
                && parent.m_20191_().m_82381_(segmentBox);
    }

    /** The found parent as a list, or null when the original search should run. */
    public static List<Entity> find(Level level, AABB segmentBox, UUID parentUuid) {
        // Null leaves the search to the original: patch off, no parent UUID, no level, or a
        // server-side level.
        if (!enabled || parentUuid == null || level == null || !level.f_46443_) return null;
        Entity parent = ((LevelEntityGetterAccessor) level).bons$entityGetter().m_142694_(parentUuid);
        // The unlocked check keeps later calls off the lock; announce() checks again under it.
        if (!announced) announce();
        // An unknown or unreached parent yields an empty list rather than null, so the original
        // search is skipped then as well.
        return parent != null && reached(parent, segmentBox) ? List.of(parent) : List.of();
    }

    public static void shadow(List<Entity> patched, List<Entity> original, UUID parentUuid) {
        SHADOW_CHECKS.incrementAndGet();
        // Only the first element of each list is compared, by identity.
        Entity lookup = patched.isEmpty() ? null : patched.get(0);
        Entity search = original.isEmpty() ? null : original.get(0);
        if (lookup != search) {
            long mismatches = SHADOW_MISMATCHES.incrementAndGet();
            // Only the first 20 mismatches are logged; the counter keeps counting after that.
            if (mismatches <= 20)
                LOGGER.warn("Bons and Furious: faunify_millipede_parent_uuid_lookup shadow mismatch #{}: parent {}: lookup {}, search {}", mismatches, parentUuid, lookup, search);
        }
    }

    private static synchronized void announce() {
        if (announced) return;
        announced = true;
        LOGGER.info("Bons and Furious: faunify_millipede_parent_uuid_lookup: a millipede segment finds a missing parent by its UUID instead of a 101-block box search");
    }
}
