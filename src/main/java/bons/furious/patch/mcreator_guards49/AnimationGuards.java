package bons.furious.patch.mcreator_guards49;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.GeoItem;

/**
 * Guards for MCreator animation handlers: each {@link Caller} can be switched
 * off by its own system property and is announced once on first application.
 */
public final class AnimationGuards {

    static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    static final String ENTITY =
            "the MCreator entity animation handler skips entities that are not GeckoLib entities";
    static final String ITEM =
            "the MCreator held-item animation handler returns before copying the hands when it cannot act";

    /**
     * One guarded handler: filters living ticks of entities that are not
     * {@link GeoEntity}s and reports player ticks the held-item handler can
     * skip.
     */
    public static final class Caller {
        /** Name used in the announcement. */
        public final String key;
        /** {@code bons_and_furious.<flag>} system property name. */
        public final String flag;
        /**
         * Volatile so that a switch made from another thread is seen on the next tick without
         * locking.
         */
        public volatile boolean enabled;
        /**
         * Read and set without locking, so simultaneous first calls can each log. After that the
         * message does not repeat.
         */
        private volatile boolean announced;
        private final String what;

        Caller(String key, String flagName, String what) {
            this.key = key;
            this.flag = "bons_and_furious." + flagName;
            // Only the value "false", in any case, disables the caller, and an unset property
            // counts as "true". For example "FALSE" disables it, while "no" or "0" leave it
            // enabled.
            this.enabled = !"false".equalsIgnoreCase(System.getProperty(flag, "true"));
            this.what = what;
        }

        /**
         * Drops a plain {@code LivingTickEvent} whose entity is not a
         * {@link GeoEntity}.
         *
         * @param event the tick event
         * @return {@code null} when the event is dropped, otherwise
         *         {@code event} unchanged (also when the caller is disabled)
         */
        public LivingEvent.LivingTickEvent filter(LivingEvent.LivingTickEvent event) {
            // The class is compared exactly, so subclasses of LivingTickEvent pass through
            // unchanged. A null event or a disabled caller also passes through.
            if (!enabled || event == null || event.getClass() != LivingEvent.LivingTickEvent.class) {
                return event;
            }
            // GeckoLib entities are the ones the handler acts on, so their ticks always pass.
            if (event.getEntity() instanceof GeoEntity) {
                return event;
            }
            if (!announced) {
                announce();
            }
            // Null tells the calling handler to drop this tick.
            return null;
        }

        /**
         * Tells whether the held-item handler can skip this player tick: only
         * the start phase with a {@link GeoItem} in either hand needs it.
         *
         * @param event the player tick
         * @return {@code true} when the handler body can be skipped,
         *         {@code false} when the caller is disabled or a hand holds a
         *         geo item during the start phase
         */
        public boolean idle(TickEvent.PlayerTickEvent event) {
            // When disabled, false keeps the handler body running on every tick.
            if (!enabled) {
                return false;
            }
            Player player = event.player;
            Item mainItem = player.m_21205_().m_41720_();
            Item offhandItem = player.m_21206_().m_41720_();
            // Only the START phase with a GeoItem in either hand keeps the handler. An END tick is
            // idle even with a GeoItem held.
            if (event.phase == TickEvent.Phase.START
                    && (mainItem instanceof GeoItem || offhandItem instanceof GeoItem)) {
                return false;
            }
            if (!announced) {
                announce();
            }
            return true;
        }

        /**
         * Each Caller has its own flag, so the four guards can log up to one line each.
         */
        private void announce() {
            announced = true;
            LOGGER.info("Bons and Furious: {} applies ({})", key, what);
        }
    }

    /** Macabre, entity animation handler. */
    public static final Caller MACABRE = new Caller("macabre_animation_entity_guard",
            "macabreAnimationEntityGuard", "Macabre: " + ENTITY);

    /** Armageddon, entity animation handler. */
    public static final Caller ARMAGEDDON = new Caller("armageddon_animation_entity_guard",
            "armageddonAnimationEntityGuard", "Armageddon: " + ENTITY);

    /** Critters n' Crawlers, entity animation handler. */
    public static final Caller CNC = new Caller("cnc_animation_entity_guard",
            "cncAnimationEntityGuard", "Critters n' Crawlers: " + ENTITY);

    /** Macabre, held-item animation handler. */
    public static final Caller MACABRE_ITEM = new Caller("macabre_item_animation_idle",
            "macabreItemAnimationIdle", "Macabre: " + ITEM);

    private AnimationGuards() {
    }
}
