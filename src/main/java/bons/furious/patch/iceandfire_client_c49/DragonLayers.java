/*
 * Supplies the skip checks used by Ice and Fire's dragon render layers: one for armour and two for
 * the banner and the rider. A true answer means the layer has nothing to draw. When a check's
 * switch is off, it answers false and the layer draws as usual. The armour check has its own
 * switch and notice. The banner and rider checks share another switch and notice, each logged at
 * most once.
 */
package bons.furious.patch.iceandfire_client_c49;

import com.github.alexthe666.iceandfire.entity.EntityDragonBase;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.BannerItem;
import net.minecraft.world.item.ItemStack;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Lets Ice and Fire's dragon armour, banner and rider layers skip dragons that
 * have nothing for them to draw.
 */
public final class DragonLayers
{
    public static final String ARMOR_KEY = "iceandfire_dragon_armor_layer_ordinals";
    public static final String EMPTY_KEY = "iceandfire_dragon_layers_empty_skip";

    public static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean armorEnabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.iceandfireDragonArmorLayerOrdinals", "true"));
    public static volatile boolean emptyEnabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.iceandfireDragonLayersEmptySkip", "true"));

    private static volatile boolean armorAnnounced;
    private static volatile boolean emptyAnnounced;

    private DragonLayers()
    {
    }

    /**
     * True when every armour slot of the dragon has armour ordinal 0.
     */
    public static boolean bare(EntityDragonBase dragon)
    {
        // With the switch off, it answers "not bare", so the armour layer keeps drawing.
        if (!armorEnabled)
        {
            return false;
        }

        // OR-ing the four ordinals gives zero only when each one is zero. For example, 0|0|2|0 =
        // 2, so a single armoured slot keeps the layer.
        boolean bare = (dragon.getArmorOrdinal(dragon.m_6844_(EquipmentSlot.HEAD)) | dragon.getArmorOrdinal(dragon.m_6844_(EquipmentSlot.CHEST)) | dragon.getArmorOrdinal(dragon.m_6844_(EquipmentSlot.LEGS)) | dragon.getArmorOrdinal(dragon.m_6844_(EquipmentSlot.FEET))) == 0;

        if (!bare)
        {
            return false;
        }

        dragon.dragonType.getName();

        if (!armorAnnounced)
        {
            armorAnnounced = true;
            LOGGER.info("Bons and Furious: {} applies (Ice and Fire's armour layer skips dragons without armour)", ARMOR_KEY);
        }

        return true;
    }

    public static boolean noBanner(EntityDragonBase dragon)
    {
        if (!emptyEnabled)
        {
            return false;
        }

        ItemStack stack = dragon.m_21120_(InteractionHand.OFF_HAND);
        // An empty off-hand, or one holding anything other than a banner, counts as nothing to
        // draw.
        boolean empty = stack.m_41619_() || !(stack.m_41720_() instanceof BannerItem);

        if (empty)
        {
            announceEmpty();
        }

        return empty;
    }

    public static boolean noRider(EntityDragonBase dragon)
    {
        if (!emptyEnabled)
        {
            return false;
        }

        // A dragon with no passengers leaves the rider layer nothing to draw.
        boolean empty = dragon.m_20197_().isEmpty();

        if (empty)
        {
            announceEmpty();
        }

        return empty;
    }

    /**
     * Both the banner and the rider checks use this, so whichever skips first logs the single
     * notice for their shared key.
     */
    private static void announceEmpty()
    {
        if (!emptyAnnounced)
        {
            emptyAnnounced = true;
            LOGGER.info("Bons and Furious: {} applies (Ice and Fire's banner and rider layers skip dragons with nothing to draw)", EMPTY_KEY);
        }
    }
}
