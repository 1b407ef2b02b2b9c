/*
 * Tests a guard around Forge's IEventBus.post calls in ForgeEventFactory. The guard dispatches a
 * bound bus itself and, after one call, skips a listener that returns at once for that event.
 * ListenerCensus matches listener keys against those registered, and ListenerGuardPlugin inspects
 * the factory class for other mixins that touch the post sites. Harness keeps static per-site
 * flags and switches that bound() sets and clear() undoes. A post falls back to the wrapped stock
 * post for another bus, a site marked foreign, or an unaccepted bus shape.
 */
package bons.furious.patch.forge_listener_guard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

class ListenerGuardTest {
    public static final class Listeners {
        /**
         * Counts END-phase calls. A START event makes onEnd return at once, which is the case the
         * guard learns to skip.
         */
        static int ends;

        @SubscribeEvent
        public static void onEnd(TickEvent.ClientTickEvent event) {
            if (event.phase != TickEvent.Phase.END) return;
            ends++;
        }
    }

    private final AtomicInteger originals = new AtomicInteger();
    /**
     * The wrapped stock post, which counts its use and posts args[1] to the bus in args[0].
     */
    private final Operation<Boolean> original = args -> {
        originals.incrementAndGet();
        return ((IEventBus) args[0]).post((Event) args[1]);
    };

    /**
     * Registers the listeners, binds the bus as the one the guard dispatches, sets whether its
     * class shape is accepted, and clears the site flags.
     */
    private static EventBus bound(boolean shapeMatches) {
        EventBus bus = new EventBus();
        bus.register(Listeners.class);
        GuardedDispatch.harnessBus(bus);
        Harness.acceptBusShape(shapeMatches);
        Harness.resetSites();
        return bus;
    }

    @AfterEach
    void clear() {
        // Turns every static switch back off so that later tests start unbound.
        Harness.acceptBusShape(false);
        Harness.countSkips(false);
        AuditTrail.harness(null);
        Harness.resetSites();
    }

    @Test
    void aListenerThatReturnsAtOnceIsCalledOnceThenSkippedWhileOthersStillRun() {
        EventBus bus = bound(true);
        // Every listener name passes the audit, so onEnd may be guarded.
        AuditTrail.harness(name -> true);
        Harness.countSkips(true);
        long skips = Harness.skips();
        Listeners.ends = 0;
        TickEvent.ClientTickEvent start = new TickEvent.ClientTickEvent(TickEvent.Phase.START);
        // The first START post calls onEnd, sees it return at once and arms the skip, so the skip
        // count does not change yet.
        GuardedDispatch.post(Sites.PRE_CLIENT_TICK, bus, start, original);
        assertEquals(skips, Harness.skips(), "unarmed: called, then armed");
        GuardedDispatch.post(Sites.PRE_CLIENT_TICK, bus, start, original);
        assertEquals(skips + 1, Harness.skips());
        // No mismatch is recorded between the listeners the guard calls and the ones the bus holds
        // for this event.
        assertEquals(0, Harness.setsMismatches(start));
        // The END post still reaches onEnd, so skipping START does not affect other phases, and
        // the stock post was never used.
        GuardedDispatch.post(Sites.POST_CLIENT_TICK, bus, new TickEvent.ClientTickEvent(TickEvent.Phase.END), original);
        assertEquals(1, Listeners.ends);
        assertEquals(0, originals.get(), "the bound bus is dispatched by the guard");
    }

    @Test
    void anotherBusAForeignSiteOrAnotherEventbusBuildTakeTheStockPost() {
        EventBus bus = bound(true);
        // A post to a bus other than the bound one goes to the stock post and switches the guard
        // off.
        GuardedDispatch.post(Sites.PRE_CLIENT_TICK, new EventBus(), new TickEvent.ClientTickEvent(TickEvent.Phase.START), original);
        assertEquals(1, originals.get());
        assertFalse(GuardedDispatch.enabled, "posted to another bus first: off");

        bus = bound(true);
        // A site marked foreign takes the stock post even on a bound bus.
        Sites.FOREIGN[Sites.PRE_CLIENT_TICK] = true;
        GuardedDispatch.post(Sites.PRE_CLIENT_TICK, bus, new TickEvent.ClientTickEvent(TickEvent.Phase.START), original);
        assertEquals(2, originals.get());

        // An unaccepted bus shape takes the stock post and switches the guard off.
        bus = bound(false);
        GuardedDispatch.post(Sites.POST_CLIENT_TICK, bus, new TickEvent.ClientTickEvent(TickEvent.Phase.END), original);
        assertEquals(3, originals.get());
        assertFalse(GuardedDispatch.enabled, "the stand-in eventbus is not the recorded build");
    }

    @Test
    void theCensusCountsListenersAndAllowsOnlyNamedUntransformedOnes() {
        bound(true);
        AuditTrail.harness(name -> true);
        // Listener keys have the form class|method|descriptor.
        String onEnd = Listeners.class.getName() + "|onEnd|(Lnet/minecraftforge/event/TickEvent$ClientTickEvent;)V";
        // Only the second key matches a registered listener, so the mask is bit 1, which is 2.
        // That listener is a real one and not just a phase marker.
        Object watch = ListenerCensus.watch(TickEvent.ClientTickEvent.class, new String[] {"other|m|()V", onEnd});
        assertEquals(2L, ListenerCensus.mask(watch));
        assertEquals(1, ListenerCensus.realListeners(watch));
        assertFalse(ListenerCensus.onlyPhaseMarkers(watch));
        // An empty key list gives a mask of -1, and so does a listener whose name the audit
        // rejects.
        assertEquals(-1L, ListenerCensus.mask(ListenerCensus.watch(TickEvent.ClientTickEvent.class, new String[0])));
        AuditTrail.harness(name -> false);
        assertEquals(-1L, ListenerCensus.mask(ListenerCensus.watch(TickEvent.ClientTickEvent.class, new String[] {onEnd})));
    }

    @Test
    void theLevelsClientFlagIsAFactUnderItsInternalOwnerName() {
        // The client flag is recognised under Level's internal name, field name and boolean
        // descriptor.
        assertTrue(new EventFacts(TickEvent.LevelTickEvent.class).levelClientField("net/minecraft/world/level/Level", "f_46443_", "Z"));
    }

    /**
     * Builds onPreClientTick with the given number of IEventBus.post calls, so the post count can
     * be varied.
     */
    private static MethodNode site(int posts) {
        MethodNode method = new MethodNode(Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC, "onPreClientTick", "()V", null, null);
        for (int i = 0; i < posts; i++) {
            method.instructions.add(new MethodInsnNode(Opcodes.INVOKEINTERFACE, "net/minecraftforge/eventbus/api/IEventBus",
                    "post", "(Lnet/minecraftforge/eventbus/api/Event;)Z", true));
        }
        method.instructions.add(new InsnNode(Opcodes.RETURN));
        return method;
    }

    private static MethodNode injector(String mixin, String selector) {
        // The handler name takes the mixin name's length only to make it distinct. The MixinMerged
        // and Inject annotations are what the inspection reads.
        MethodNode method = new MethodNode(Opcodes.ACC_PRIVATE | Opcodes.ACC_STATIC, "handler$" + mixin.length(), "()V", null, null);
        AnnotationNode merged = new AnnotationNode("Lorg/spongepowered/asm/mixin/transformer/meta/MixinMerged;");
        merged.values = new java.util.ArrayList<>(java.util.List.of("mixin", mixin));
        AnnotationNode inject = new AnnotationNode("Lorg/spongepowered/asm/mixin/injection/Inject;");
        inject.values = new java.util.ArrayList<>(java.util.List.of("method", java.util.List.of(selector)));
        method.visibleAnnotations = new java.util.ArrayList<>(java.util.List.of(merged, inject));
        return method;
    }

    @Test
    void theInspectionMarksSitesOtherMixinsChangeAndOurOwnHooks() {
        ClassNode factory = new ClassNode();
        factory.name = Sites.EFF;
        factory.methods.add(site(1));
        // An injector from our own mixin marks the site as hooked, not foreign.
        factory.methods.add(injector(ListenerGuardPlugin.OURS + "ForgeEventFactoryPostsMixin", "onPreClientTick"));
        ListenerGuardPlugin.inspect(factory);
        assertTrue(Harness.hooked(Sites.PRE_CLIENT_TICK));
        assertFalse(Harness.foreign(Sites.PRE_CLIENT_TICK));

        // Another mixin injecting into the same site by its full selector marks it foreign and
        // records the mixin and its annotation.
        factory.methods.add(injector("other.SomeMixin", "Lnet/minecraftforge/event/ForgeEventFactory;onPreClientTick()V"));
        ListenerGuardPlugin.inspect(factory);
        assertTrue(Harness.foreign(Sites.PRE_CLIENT_TICK));
        assertEquals("other.SomeMixin (@Inject)", Harness.foreignBy(Sites.PRE_CLIENT_TICK));

        Harness.resetSites();
        // The site now holds two posts, and removing index 2 drops the other mixin's injector. Two
        // posts still mark the site foreign, and the absent post-tick method marks that site
        // missing.
        factory.methods.set(0, site(2));
        factory.methods.remove(2);
        ListenerGuardPlugin.inspect(factory);
        assertTrue(Harness.foreignBy(Sites.PRE_CLIENT_TICK).contains("2 IEventBus.post calls"));
        assertTrue(Harness.foreignBy(Sites.POST_CLIENT_TICK).contains("missing"));
    }
}
