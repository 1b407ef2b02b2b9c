/*
 * Decides whether Somake Spells' connection tick can be skipped for a living entity by checking
 * its persistent data for three connection keys. level wraps the call that fetches the entity's
 * level. It returns null for an unlinked entity on a server level. It returns the real level when
 * the feature is off, the level is not a ServerLevel, the entity has connection tags, or shadow
 * mode is on. Shadow mode instead asks the mod's own connection data whether it would act and logs
 * disagreements.
 */
package bons.furious.patch.somakespells_coo49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.somakespells.capabilities.ConnectionDataHelper;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class SomakeConnections {

    public static final String KEY = "somakespells_connection_tick_precheck";

    public static final String PENDING = "SomakeConnectionPendingCast";
    public static final String LINK = "SomakeConnectionLink";
    public static final String QUEUE = "SomakeConnectionTransferQueue";

    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.somakespellsConnectionTickPrecheck", "true"));

    /**
     * Boolean.getBoolean is true only when the property equals "true" ignoring case, so shadow
     * mode is off unless asked for.
     */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.somakespellsConnectionTickPrecheck.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    public static long skipped;
    public static long ran;

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    private static volatile boolean announced;

    private SomakeConnections() {}

    /**
     * True only when neither the queue nor the link key is present and, for server players, the
     * pending cast key is absent too; other entities ignore PENDING.
     */
    public static boolean unlinked(LivingEntity entity) {
        CompoundTag tag = entity.getPersistentData();
        if (tag.m_128441_(QUEUE) || tag.m_128441_(LINK)) return false;
        if (entity instanceof ServerPlayer && tag.m_128441_(PENDING)) return false;
        return true;
    }

    public static Level level(LivingEntity entity, Operation<Level> original) {
        Level level = original.call(entity);
        // The disabled case and levels that are not ServerLevel pass through untouched and are not
        // counted.
        if (!enabled || !(level instanceof ServerLevel)) return level;
        if (!unlinked(entity)) {
            ran++;
            return level;
        }
        if (SHADOW) {
            // Somake's own data objects decide whether observable behaviour would differ.
            SHADOW_CHECKS.incrementAndGet();
            boolean wouldAct = ConnectionDataHelper.getTransferQueueData(entity).hasPendingTransfers()
                    || ConnectionDataHelper.getLinkData(entity).hasLink()
                    || (entity instanceof ServerPlayer p
                    && ConnectionDataHelper.getPendingCastData(p).hasPendingTarget());
            // Every mismatch is counted, but only the first 20 are logged.
            if (wouldAct && SHADOW_MISMATCHES.incrementAndGet() <= 20) {
                LOGGER.warn("Bons and Furious: {} SHADOW MISMATCH: {} has no connection tag"
                        + " but the mod's data says it is connected", KEY, entity);
            }
            // In shadow mode the tick always runs, so a wrong precheck is only reported and never
            // changes behaviour.
            return level;
        }
        skipped++;
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: {} applies (Somake Spells' connection tick returns at once"
                    + " for entities without connection data)", KEY);
        }
        // Only unlinked entities on a ServerLevel, with the feature on and shadow mode off, reach
        // here and get null.
        return null;
    }
}
