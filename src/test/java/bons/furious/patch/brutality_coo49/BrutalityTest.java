/*
 * Checks three Brutality patches. BrutalitySeal.valueOf answers NONE for an empty seal name
 * without calling the wrapped valueOf. BrutalitySync builds a sync packet only for Brutality's own
 * effects and lets a null packet pass through its send wrappers without sending. BrutalityBlight
 * tracks whether any entity is blighted. The create and send operations append to calls, so each
 * case reads the order of builds and sends from one list.
 */
package bons.furious.patch.brutality_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.ArrayList;
import java.util.List;

import net.goo.brutality.network.ClientboundSyncCapabilitiesPacket;
import net.goo.brutality.registry.BrutalityModMobEffects;
import net.goo.brutality.util.SealUtils;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class BrutalityTest {
    final List<Object> calls = new ArrayList<>();
    /**
     * Records a build, then returns a packet made from the id and entity in args.
     */
    final Operation<ClientboundSyncCapabilitiesPacket> create = args -> {
        calls.add("built");
        return new ClientboundSyncCapabilitiesPacket((int) args[0], (Entity) args[1]);
    };
    final Operation<Void> send = args -> {
        calls.add(args[0]);
        return null;
    };
    /**
     * An entity whose level is a client Level, made anew on each call, so it is never in a server
     * level.
     */
    final Entity onClient = new Entity() {
        @Override
        public Level m_9236_() {
            return new Level(true) {
            };
        }
    };

    @Test
    void anEmptySealTypeNameIsNoneWithoutAskingValueOf() {
        Operation<SealUtils.SEAL_TYPE> valueOf = args -> SealUtils.SEAL_TYPE.valueOf((String) args[0]);
        // The throwing operation proves the empty name is answered before valueOf is asked.
        assertSame(SealUtils.SEAL_TYPE.NONE, BrutalitySeal.valueOf("", args -> {
            throw new AssertionError("valueOf asked");
        }));
        assertSame(SealUtils.SEAL_TYPE.NONE, BrutalitySeal.valueOf("NONE", valueOf));
        // A null name and a blank name still reach valueOf, which throws.
        for (String name : new String[] {null, " "}) {
            try {
                BrutalitySeal.valueOf(name, valueOf);
                throw new AssertionError(name);
            } catch (NullPointerException | IllegalArgumentException expected) {
                // as shipped
            }
        }
    }

    @Test
    void onlyBrutalitysOwnEffectsBuildASyncPacketAndNoPacketIsSent() {
        assertNotNull(BrutalitySync.ownBuild(1, onClient, create, BrutalityModMobEffects.ENRAGED.get()));
        // A plain effect builds nothing; the null result then passes through both send wrappers,
        // so only the first build appears in calls.
        Object none = BrutalitySync.ownBuild(2, onClient, create, new MobEffect(MobEffectCategory.NEUTRAL, 0) { });
        assertNull(none);
        BrutalitySync.sendBuilt(none, send);
        BrutalitySync.scopeSend(none, send, onClient);
        assertEquals(List.of("built"), calls);

        BrutalitySync.ownEnabled = false;
        try {
            // With ownEnabled off, any effect builds a packet.
            assertNotNull(BrutalitySync.ownBuild(3, onClient, create, new MobEffect(MobEffectCategory.NEUTRAL, 0) { }));
        } finally {
            BrutalitySync.ownEnabled = true;
        }
    }

    @Test
    void syncsOutsideAServerLevelAreBuiltAndSentAsShipped() {
        Object packet = BrutalitySync.scopeBuild(1, onClient, create);
        BrutalitySync.scopeSend(packet, send, onClient);
        BrutalitySync.sendBuilt(packet, send);
        // scopeBuild builds once; scopeSend and sendBuilt then each send that same packet, in that
        // order.
        assertEquals(List.of("built", packet, packet), calls);
    }

    @Test
    void theBlightSearchIsSkippedOnlyWhileNoEntityIsBlighted() {
        Object blighted = new Object();
        assertFalse(BrutalityBlight.anyBlighted());
        // watch(x, true) marks an object as blighted and watch(x, false) clears the mark;
        // anyBlighted is true while the mark remains.
        BrutalityBlight.watch(blighted, true);
        assertTrue(BrutalityBlight.anyBlighted());
        BrutalityBlight.watch(blighted, false);
        assertFalse(BrutalityBlight.anyBlighted());
    }
}
