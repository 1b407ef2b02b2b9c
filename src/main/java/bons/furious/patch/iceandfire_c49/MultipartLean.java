/*
 * Pushes away, from the parent, the entities gathered around one part of an Ice and Fire multipart
 * body. The parent, entities that share a rider with it and other parts are skipped. The first
 * call logs a notice once, whatever the outcome, and the enabled switch is not read here.
 */
package bons.furious.patch.iceandfire_c49;

import com.github.alexthe666.iceandfire.entity.EntityMutlipartPart;

import java.util.List;

import net.minecraft.world.entity.Entity;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Pushes the entities next to an Ice and Fire multipart part away from its parent
 * with a plain loop: the parent, entities sharing its rider and other parts are
 * skipped.
 */
public final class MultipartLean
{
    public static final String KEY = "iceandfire_multipart_part_lean";

    public static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.iceandfireMultipartPartLean", "true"));

    private static volatile boolean announced;

    private MultipartLean()
    {
    }

    public static void collide(EntityMutlipartPart part)
    {
        // The search box is the part's bounding box grown by 0.2 on x and z only, and the query
        // excludes the part itself.
        List<Entity> entities = part.m_9236_().m_45933_(part, part.m_20191_().m_82363_(0.2F, 0.0D, 0.2F));
        Entity parent = part.getParent();

        // Without a parent nothing is pushed, but the notice below is still logged on the first
        // call.
        if (parent != null)
        {
            for (Entity entity : entities)
            {
                if (entity == parent || EntityMutlipartPart.sharesRider(parent, entity) || entity instanceof EntityMutlipartPart)
                {
                    continue;
                }

                if (entity.m_6094_())
                {
                    // Each entity is pushed by the parent rather than by the part, so it moves
                    // relative to the parent's position.
                    entity.m_7334_(parent);
                }
            }
        }

        if (!announced)
        {
            announced = true;
            LOGGER.info("Bons and Furious: {} applies (Ice and Fire's multipart parts push nearby entities without a stream)", KEY);
        }
    }
}
