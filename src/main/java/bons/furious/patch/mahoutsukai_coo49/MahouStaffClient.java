package bons.furious.patch.mahoutsukai_coo49;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Keeps Mahou Tsukai's Mystic Staff sensitivity handling to the local player: player ticks of
 * other players on the client are left out, so they no longer reset the local mouse sensitivity.
 */
public final class MahouStaffClient
{
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * Counts as on unless the property is "false" in any letter case; an unset property also
     * counts as on.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.mahoutsukaiStaffSensitivityLocalOnly", "true"));

    public static long leftOut;
    private static volatile boolean announced;

    private MahouStaffClient()
    {
    }

    /*
     * Returns false for a client-side tick of any player other than the local one, to leave the
     * handler's body out; true to run it.
     */
    public static boolean speedUp(TickEvent.PlayerTickEvent event)
    {
        if (!enabled || event == null)
        {
            return true;
        }

        Player player = event.player;

        if (player == null)
        {
            return true;
        }

        Level level = player.m_9236_();

        // Ticks where f_46443_ is false always run the handler.
        if (level == null || !level.f_46443_)
        {
            return true;
        }

        Minecraft minecraft = Minecraft.m_91087_();

        // A tick of minecraft.f_91074_ itself runs the handler, so the counter and the note below
        // see only ticks that are left out.
        if (minecraft == null || player == minecraft.f_91074_)
        {
            return true;
        }

        ++leftOut;

        if (!announced)
        {
            announced = true;
            LOGGER.info("Bons and Furious: mahoutsukai_staff_sensitivity_local_only applies (other players no longer reset your Mystic Staff mouse sensitivity)");
        }

        return false;
    }
}
