package bons.furious.patch.manybows_coo49;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Lets Too Many Bows skip its Origins quiver bookkeeping while no quiver arrow has been tracked,
 * and run its initialisation only once.
 */
public final class QuiverGate
{
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.manybowsOriginsQuiverGate", "true"));

    /**
     * Both flags only ever go from false to true, because nothing here resets them.
     */
    public static volatile boolean everTracked;
    public static volatile boolean initDone;

    private static volatile boolean announced;

    private QuiverGate()
    {
    }

    /*
     * Called when a quiver arrow is put into tracking.
     */
    public static void tracked()
    {
        everTracked = true;
    }

    /*
     * True while no quiver arrow has ever been tracked, so there is nothing to remove.
     */
    public static boolean skipRemove()
    {
        // Once any arrow has been tracked, removal runs on every call from then on, even after
        // that arrow is gone.
        if (enabled && !everTracked)
        {
            if (!announced)
            {
                announce();
            }

            return true;
        }

        return false;
    }

    /*
     * True once initialisation has already run.
     */
    public static boolean skipInitialize()
    {
        return enabled && initDone;
    }

    /*
     * Records that initialisation has run.
     */
    public static void initialized()
    {
        initDone = true;
    }

    private static synchronized void announce()
    {
        // The flag is checked again under the lock, so the note is logged at most once even when
        // several threads reach this point.
        if (announced)
        {
            return;
        }

        announced = true;

        LOGGER.info("Bons and Furious: manybows_origins_quiver_gate: Too Many Bows skips its Origins quiver bookkeeping while no quiver arrow is tracked");
    }
}
