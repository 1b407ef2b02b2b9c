/*
 * Reads one boolean flag from the Sophisticated Backpacks sub-compound of an entity's persistent
 * data. When the data is exactly a CompoundTag, the raw tag under KEY is looked up with m_128423_,
 * and false is returned when that tag is absent or not a compound. Subclasses of CompoundTag, and
 * compound-typed tags that are not CompoundTag instances, take the plain lookup instead.
 */
package bons.furious.patch.sophisticatedbackpacks_coo49;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.LivingEntity;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class SbEntityData {

    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.sophisticatedbackpacksLivingTickFastExit", "true"));

    public static final String KEY = "sophisticatedbackpacks";
    public static final String PENDING = "pendingBackpackAddition";
    public static final String JUKEBOX = "spawnedWithJukeboxUpgrade";
    public static final String SPAWNED = "spawnedWithBackpack";

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    private static volatile boolean announced;

    private SbEntityData() {}

    public static boolean flag(LivingEntity entity, String flag) {
        CompoundTag data = entity.getPersistentData();
        // Only the exact base CompoundTag is read in place; anything else takes the plain lookup.
        if (data.getClass() != CompoundTag.class) {
            return data.m_128469_(KEY).m_128471_(flag);
        }
        // A null result means no backpack data, which falls through to the false return below.
        Tag inner = data.m_128423_(KEY);
        // 10 is the compound tag id
        if (inner != null && inner.m_7060_() == 10) {
            if (inner instanceof CompoundTag sbTag) {
                return sbTag.m_128471_(flag);
            }
            // The tag id says compound but the object is not a CompoundTag, so the plain lookup
            // decides.
            return data.m_128469_(KEY).m_128471_(flag);
        }
        // Reached when the key is missing or holds a non-compound tag; only the first such case is
        // logged.
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: {}_living_tick_fast_exit applies (mobs without Sophisticated"
                    + " Backpacks data skip building an empty compound per check)", KEY);
        }
        return false;
    }
}
