package bons.furious.patch.mcreator_entity_guards;

import com.mojang.logging.LogUtils;

import net.minecraftforge.event.entity.living.LivingEvent;

import org.slf4j.Logger;

import software.bernie.geckolib.animatable.GeoEntity;

/*
 * MCreator's entity animation factories each carry a LivingTickEvent handler that receives every
 * living entity's tick; this lets them skip entities that are not GeckoLib entities.
 */
public final class EntityGuards
{
    static final Logger LOGGER = LogUtils.getLogger();

    public static final String KEY = "mcreator_animation_entity_guard";

    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.mcreatorAnimationEntityGuard", "true"));

    private static volatile boolean announced;

    private EntityGuards()
    {
    }

    /*
     * Return null to skip the method.
     */
    public static LivingEvent.LivingTickEvent filter(LivingEvent.LivingTickEvent event)
    {
        if (!enabled || event == null)
        {
            // A null event is passed back unchanged, so the handler still runs.
            return event;
        }

        /*
         * Only the exact event class is filtered; subclasses are passed through unchanged.
         */
        if (event.getClass() != LivingEvent.LivingTickEvent.class)
        {
            return event;
        }

        // Any entity that is not a GeoEntity, including a null one, makes the handler skip.
        if (!(event.getEntity() instanceof GeoEntity))
        {
            if (!announced)
            {
                announce();
            }

            return null;
        }

        return event;
    }

    private static void announce()
    {
        announced = true;

        LOGGER.info("Bons and Furious: {} applies (MCreator entity animation handlers skip entities that are not GeckoLib entities)", KEY);
    }
}
