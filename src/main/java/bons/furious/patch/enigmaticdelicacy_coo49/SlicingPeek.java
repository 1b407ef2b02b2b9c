package bons.furious.patch.enigmaticdelicacy_coo49;

import bons.furious.guard.Declared;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.VarHandle;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Lets Enigmatic Delicacy's slicing check read an entity's ForgeData without
 * creating it.
 */
public final class SlicingPeek {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.enigmaticdelicacyUnsetPersistentDataSkip", "true"));

    public static final AtomicLong PEEKS = new AtomicLong();

    /**
     * Null when the field cannot be reached. readOnly() then always calls the original.
     */
    private static final VarHandle PERSISTENT_DATA = handle();

    /** The shared read-only compound handed out for entities whose compound does not exist yet. */
    private static final CompoundTag EMPTY = new CompoundTag();

    /**
     * Nothing here clears it, so once set the original is always asked.
     */
    private static volatile boolean broken;
    private static volatile boolean announced;

    /** The last class found plain, checked before the ClassValue lookup. */
    private static Class<?> lastPlain;

    private SlicingPeek() {
    }

    private static VarHandle handle() {
        try {
            // A private lookup is needed because the field is not public.
            return MethodHandles.privateLookupIn(Entity.class, MethodHandles.lookup())
                    .findVarHandle(Entity.class, "persistentData", CompoundTag.class);
        } catch (Throwable e) {
            LOGGER.warn("Bons and Furious: enigmaticdelicacy_unset_persistent_data_skip cannot read Forge's " +
                    "persistentData field ({}); the handler asks getPersistentData() as shipped", e.toString());
            return null;
        }
    }

    /** Whether the class inherits Entity's getPersistentData. */
    private static final ClassValue<Boolean> PLAIN = new ClassValue<>() {
        @Override
        protected Boolean computeValue(Class<?> type) {
            return Declared.inherits(type, Entity.class, "getPersistentData", MethodType.methodType(CompoundTag.class));
        }
    };

    /**
     * Stands in for getPersistentData(): for a plain class, returns the
     * existing compound, or the shared empty one when there is none yet.
     */
    public static CompoundTag readOnly(LivingEntity entity, Operation<CompoundTag> operation) {
        if (enabled && !broken && PERSISTENT_DATA != null && entity != null) {
            Class<?> type = entity.getClass();
            if (type == lastPlain || plain(type)) {
                // The VarHandle's receiver type is Entity, so the argument is cast to match.
                CompoundTag tag = (CompoundTag) PERSISTENT_DATA.get((Entity) entity);
                if (tag != null) {
                    // An existing compound is returned as is; no copy is made.
                    return tag;
                }
                if (EMPTY.m_128456_()) {
                    PEEKS.incrementAndGet();
                    if (!announced) {
                        announce();
                    }
                    return EMPTY;
                }
                // The shared compound was written to; stop handing it out.
                breakPeek();
            }
        }
        // Reached when the peek is disabled or broken, the handle is missing, the entity is null,
        // or its class is not plain.
        return operation.call(entity);
    }

    /** Whether the tag is the shared read-only compound. */
    public static boolean isShared(CompoundTag tag) {
        // Compares identity, so callers can tell the shared compound from a real one.
        return tag == EMPTY;
    }

    private static boolean plain(Class<?> type) {
        if (PLAIN.get(type)) {
            lastPlain = type;
            return true;
        }
        return false;
    }

    private static synchronized void announce() {
        if (announced) {
            return;
        }
        announced = true;
        LOGGER.info("Bons and Furious: enigmaticdelicacy_unset_persistent_data_skip applies (Enigmatic Delicacy's slicing check reads ForgeData without creating it)");
    }

    private static synchronized void breakPeek() {
        if (broken) {
            return;
        }
        // Set under the lock, so the warning is logged at most once.
        broken = true;
        LOGGER.warn("Bons and Furious: enigmaticdelicacy_unset_persistent_data_skip found its shared read-only " +
                "compound written to ({}); the handler asks getPersistentData() again from now on", EMPTY);
    }
}
