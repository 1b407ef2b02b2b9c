package bons.furious.patch.emf_lean;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import traben.entity_texture_features.features.property_reading.properties.optifine_properties.NBTProperty;
import traben.entity_texture_features.features.state.ETFEntityRenderState;

/**
 * <b>emf_nbt_tick_memo</b> — evaluate an EMF animation {@code nbt(...)} condition once per client
 * tick per entity.
 *
 * <p>Results are remembered per property instance and entity uuid. The memo is cleared when the
 * level or the game time changes. Calls from any thread other than the first one to arrive, explicit
 * calls, and states without a uuid are delegated without memoizing.
 *
 * <ul>
 * <li>{@code bons_and_furious.emfNbtTickMemo=false} — disables the patch;</li>
 * <li>{@code bons_and_furious.emfNbtTickMemo.shadow=true} — re-evaluates on every memo hit and
 *     counts and logs disagreements.</li>
 * </ul>
 */
public final class EmfNbtTickMemo
{
    private EmfNbtTickMemo()
    {
    }

    /** The enable switch. */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.emfNbtTickMemo", "true"));

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Shadow verification: recompute the real answer at a memo hit and report any mismatch. */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.emfNbtTickMemo.shadow");

    /** Per-JVM count of memo hits that were shadow-checked against a fresh evaluation. */
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();

    /** Per-JVM count of shadow-checked hits whose fresh evaluation disagreed with the memo. Must stay 0. */
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /** A level used instead of the client level when set, for tests; null otherwise. */
    public static volatile Object testLevel;

    /** The tick that goes with {@link #testLevel}. */
    public static volatile long testTick;

    /**
     * Keyed by property instance identity, then by entity uuid. Only the owner thread touches
     * these plain maps. The memo grows with each property and entity seen and is emptied on each
     * tick or level change.
     */
    private static final IdentityHashMap<Object, HashMap<UUID, Boolean>> MEMO = new IdentityHashMap<>();

    /**
     * Fixed by the first call and never reset; every later thread always delegates.
     */
    private static volatile Thread owner;

    /**
     * Held weakly so the memo does not keep an old level alive. A collected level reads as null,
     * never equals currentKey, and so clears the memo.
     */
    private static WeakReference<Object> level;

    private static long tick;

    private static boolean announced;

    public static boolean test(NBTProperty property, ETFEntityRenderState entityRenderState, boolean explicit, Operation<Boolean> original)
    {
        if (!enabled || explicit || entityRenderState == null || property == null)
        {
            return original.call(property, entityRenderState, explicit);
        }
        Thread thread = Thread.currentThread();
        Thread main = owner;
        if (main == null)
        {
            // The first thread to arrive owns the memo.
            owner = main = thread;
        }
        if (main != thread)
        {
            return original.call(property, entityRenderState, explicit);
        }
        // A test level takes precedence over the client level.
        Object currentLevel = testLevel;
        Object currentKey;
        long currentTick;
        if (currentLevel != null)
        {
            currentKey = currentLevel;
            currentTick = testTick;
        }
        else
        {
            Minecraft client = Minecraft.m_91087_();
            ClientLevel clientLevel = client == null ? null : client.f_91073_;
            if (clientLevel == null)
            {
                // With no client level there is no tick to key on, so the call is delegated
                // without memoizing.
                return original.call(property, entityRenderState, explicit);
            }
            currentKey = clientLevel;
            currentTick = clientLevel.m_46467_();
        }
        if (level == null || currentKey != level.get())
        {
            // A different level: nothing remembered applies any more.
            MEMO.clear();
            level = new WeakReference<>(currentKey);
            tick = currentTick;
        }
        else if (currentTick != tick)
        {
            // A new tick: results may have changed.
            MEMO.clear();
            tick = currentTick;
        }
        // Checked after the level and tick bookkeeping, so a uuid-less call still clears a stale
        // memo.
        UUID uuid = entityRenderState.uuid();
        if (uuid == null)
        {
            return original.call(property, entityRenderState, explicit);
        }
        HashMap<UUID, Boolean> byEntity = MEMO.computeIfAbsent(property, k -> new HashMap<>());
        // Null means not yet computed; a stored false is a valid hit.
        Boolean remembered = byEntity.get(uuid);
        if (remembered != null)
        {
            if (!SHADOW)
            {
                return remembered;
            }
            // Under SHADOW a hit returns the fresh value, and the remembered one is left
            // unchanged.
            boolean fresh = original.call(property, entityRenderState, explicit);
            SHADOW_CHECKS.incrementAndGet();
            if (fresh != remembered)
            {
                long mismatches = SHADOW_MISMATCHES.incrementAndGet();
                if (mismatches <= 20)
                {
                    LOGGER.warn("Bons and Furious: emf_nbt_tick_memo shadow: an nbt() result changed within tick {} for entity {} (remembered {}, now {})",
                            currentTick, uuid, remembered, fresh);
                }
            }
            return fresh;
        }
        boolean computed = original.call(property, entityRenderState, explicit);
        byEntity.put(uuid, computed);
        // Plain field; only the owner thread reaches this point.
        if (!announced)
        {
            announced = true;
            LOGGER.info("Bons and Furious: emf_nbt_tick_memo applies (EMF nbt() animation conditions are evaluated once per client tick per mob){}",
                    SHADOW ? " - shadow verification on" : "");
        }
        return computed;
    }
}
