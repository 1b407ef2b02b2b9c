package bons.furious.patch.mahoutsukai_coo49;

import java.util.Arrays;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import stepsword.mahoutsukai.item.ModItems;
import stepsword.mahoutsukai.potion.ModEffects;

/**
 * Early exits for two of Mahou Tsukai's living-tick handlers.
 *
 *   Ripper: the handler only matters for entities with the Ripper invisibility effect, so every
 *     other entity returns at once. Entities holding a Ripper in both hands are remembered in a
 *     small open-addressed table of entity ids and skipped as long as they still hold both.
 *
 *   Borrowed authority: the living tick returns at once on the client.
 */
public final class MahouTicks
{
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean ripperEnabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.mahoutsukaiRipperEffectFirst", "true"));

    public static volatile boolean authorityEnabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.mahoutsukaiAuthorityClientSkip", "true"));

    public static long ripperSkipped;
    public static long ripperHeldSkipped;
    public static long authoritySkipped;

    private static volatile boolean ripperAnnounced;
    private static volatile boolean authorityAnnounced;

    /**
     * Empty slot. A probe stops here.
     */
    private static final int NOBODY = Integer.MIN_VALUE;
    /**
     * Deleted slot, Integer.MIN_VALUE + 1. Probes pass over it, so ids stored further along the
     * same probe path stay reachable.
     */
    private static final int GONE = -2147483647;
    /**
     * SIZE must stay a power of two for id & MASK to be an index. For example, id 130 maps to slot
     * 2 and id -1 maps to slot 63.
     */
    private static final int SIZE = 64;
    private static final int MASK = SIZE - 1;

    private static final int[] HELD = new int[SIZE];

    static
    {
        Arrays.fill(HELD, NOBODY);
    }

    private MahouTicks()
    {
    }

    private static boolean held(int id)
    {
        int i = id & MASK;
        int slot = HELD[i];

        if (slot == id)
        {
            return true;
        }

        if (slot == NOBODY)
        {
            return false;
        }

        // Linear probing over the other 63 slots. If no slot is empty and none matches, the id
        // counts as not held.
        for (int probe = 1; probe < SIZE; probe++)
        {
            i = (i + 1) & MASK;
            slot = HELD[i];

            if (slot == id)
            {
                return true;
            }

            if (slot == NOBODY)
            {
                return false;
            }
        }

        return false;
    }

    private static void hold(int id)
    {
        int i = id & MASK;
        int gone = -1;

        for (int probe = 0; probe < SIZE; probe++)
        {
            int slot = HELD[i];

            if (slot == id)
            {
                return;
            }

            /*
             * Reuse the first deleted slot met on the probe path.
             */
            if (slot == GONE)
            {
                if (gone < 0)
                {
                    gone = i;
                }
            }
            else if (slot == NOBODY)
            {
                // The first deleted slot is preferred, so the id sits as early on its probe path
                // as it can.
                HELD[gone >= 0 ? gone : i] = id;

                return;
            }

            i = (i + 1) & MASK;
        }

        // The probe met no empty slot, so every slot holds either an id or a deleted marker.
        if (gone >= 0)
        {
            HELD[gone] = id;
        }
        else
        {
            // Table full: start over with just this id.
            Arrays.fill(HELD, NOBODY);
            HELD[id & MASK] = id;
        }
    }

    private static void forget(int id)
    {
        int i = id & MASK;

        for (int probe = 0; probe < SIZE; probe++)
        {
            int slot = HELD[i];

            if (slot == id)
            {
                // The slot is marked deleted rather than emptied, so held() still finds ids placed
                // after it.
                HELD[i] = GONE;

                return;
            }

            if (slot == NOBODY)
            {
                return;
            }

            i = (i + 1) & MASK;
        }
    }

    /*
     * Return null to never run the mod's handler - or the entity itself, to run it.
     */
    public static LivingEntity ripper(LivingEntity living)
    {
        if (!ripperEnabled || living == null)
        {
            return living;
        }

        int id = living.m_19879_();
        // The table stores entity ids only, never entity references.
        boolean wasHeld = held(id);

        /*
         * An entity remembered as holding two Rippers may have let go since; drop it from the table
         * once it no longer does.
         */
        if (wasHeld)
        {
            // A remembered entity is skipped while it holds two Rippers, whether or not it still
            // has the effect.
            if (bothRipper(living))
            {
                ++ripperHeldSkipped;

                return null;
            }

            forget(id);
        }

        // Without the effect the handler is left out, whatever the entity holds.
        if (!living.m_21023_(ModEffects.RIPPER_INVISIBILITY.get()))
        {
            ++ripperSkipped;

            if (!ripperAnnounced)
            {
                ripperAnnounced = true;
                LOGGER.info("Bons and Furious: mahoutsukai_ripper_effect_first applies (the Ripper's living tick returns at once for entities without its invisibility effect)");
            }

            return null;
        }

        /*
         * Remember an entity with the effect that holds a Ripper in both hands, so later ticks are
         * skipped through the table.
         */
        if (!wasHeld && bothRipper(living))
        {
            hold(id);

            ++ripperHeldSkipped;

            return null;
        }

        return living;
    }

    private static boolean bothRipper(LivingEntity living)
    {
        Item main = living.m_21205_().m_41720_();

        // Both hands must hold the same item, and that item must be the Ripper. A single Ripper
        // does not count.
        return main == living.m_21206_().m_41720_() && main == ModItems.theripper.get();
    }

    /*
     * Return null to never run the method.
     */
    public static LivingEntity authority(LivingEntity living)
    {
        if (!authorityEnabled || living == null)
        {
            return living;
        }

        Level level = living.m_9236_();

        // The tick is left out only when f_46443_ is set. Otherwise the method runs.
        if (level == null || !level.f_46443_)
        {
            return living;
        }

        ++authoritySkipped;

        if (!authorityAnnounced)
        {
            authorityAnnounced = true;
            LOGGER.info("Bons and Furious: mahoutsukai_authority_client_skip applies (the borrowed authority living tick returns at once on the client)");
        }

        return null;
    }
}
