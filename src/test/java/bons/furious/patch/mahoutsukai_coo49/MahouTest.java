/*
 * Tests several Mahou Tsukai patches, each a static helper the mixins call: MahouEntitySets
 * building entity sets, MahouTicks and MahouStaffClient deciding which ticks run, MahouProjector
 * with MahouProjectorProbe answering enchantment checks, and MahouInsightMap pruning a map on
 * Forge events. Living is a Player whose level and effect check come from its fields, so each case
 * sets exactly the state a helper reads. Static state such as the probe bits and refusal notes is
 * restored in finally blocks because other tests share it.
 */
package bons.furious.patch.mahoutsukai_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.TestSupport;
import bons.furious.mixin.mahoutsukai_coo49.MahouLevelEntitiesInvoker;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.LevelEntityGetter;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.tree.ClassNode;

import stepsword.mahoutsukai.item.ModItems;

class MahouTest {
    static final class Living extends Player {
        /**
         * m_9236_ returns level, and m_21023_ returns effect whichever MobEffect is asked about.
         */
        final Level level;
        boolean effect;

        Living(Level level) {
            this.level = level;
        }

        @Override
        public Level m_9236_() {
            return level;
        }

        @Override
        public boolean m_21023_(net.minecraft.world.effect.MobEffect e) {
            return effect;
        }
    }

    @Test
    void aClientLevelWithoutTheVanillaGetterBuildsEveryFrameAsShipped() {
        int[] builds = {0};
        // Other supplies entities only through the invoker interface, with a getter that finds
        // nothing for any UUID.
        class Other extends ClientLevel implements MahouLevelEntitiesInvoker {
            public LevelEntityGetter<Entity> bons$mahoutsukaiCoo49Entities() {
                return uuid -> null;
            }
        }
        Other level = new Other();
        // The builder lambda counts its calls; two calls to allEntities on this level run it
        // twice, so nothing is kept between frames for such a level.
        for (int i = 0; i < 2; i++) MahouEntitySets.allEntities(level, args -> { builds[0]++; return new HashSet<>(); });
        assertEquals(2, builds[0]);
        // A null level gives null.
        assertNull(MahouEntitySets.allEntities(null, args -> null));
        // shipped answers true for a list holding a class under bons.furious. and false for
        // bons.furiousness., which shares the letters but not the package.
        assertTrue(MahouEntitySets.shipped(TestSupport.merged("a", "bons.furious.mixin.x.Own")));
        assertFalse(MahouEntitySets.shipped(TestSupport.merged("a", "bons.furiousness.Other")));
    }

    @Test
    void theRipperTickIsLeftOutWithoutTheEffectAndWhileBothHandsHoldARipper() {
        Living living = new Living(new Level() {
        });
        // ripper returns the entity when its tick should run and null when the tick is left out;
        // without the effect it is null.
        assertNull(MahouTicks.ripper(living), "no effect");
        living.effect = true;
        assertSame(living, MahouTicks.ripper(living));
        ItemStack ripper = new ItemStack(ModItems.theripper.get());
        living.m_21008_(InteractionHand.MAIN_HAND, ripper);
        living.m_21008_(InteractionHand.OFF_HAND, ripper);
        // A Ripper in both hands leaves the tick out even with the effect present.
        assertNull(MahouTicks.ripper(living), "two Rippers");
        living.effect = false;
        // With the effect gone and both Rippers still held, the answer stays null.
        assertNull(MahouTicks.ripper(living), "remembered while held");
        living.effect = true;
        living.m_21008_(InteractionHand.OFF_HAND, new ItemStack(new Item()));
        // Replacing the off-hand Ripper with a plain item brings the entity back.
        assertSame(living, MahouTicks.ripper(living), "let go");
        assertNull(MahouTicks.ripper(null));
        // authority gives null for an entity on a level built with true, the kind the next test
        // names client, and the entity itself on a default level.
        assertNull(MahouTicks.authority(new Living(new Level(true) {
        })));
        assertSame(living, MahouTicks.authority(living));
    }

    @Test
    void onlyOtherPlayersClientTicksSkipTheStaffSpeedUp() {
        Minecraft minecraft = new Minecraft();
        minecraft.f_91074_ = new LocalPlayer();
        Level client = new Level(true) {
        };
        // speedUp is false only for a player other than the f_91074_ player on the level built
        // with true; a default level or the f_91074_ player itself gives true.
        assertFalse(MahouStaffClient.speedUp(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, new Living(client))));
        assertTrue(MahouStaffClient.speedUp(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, new Living(new Level() {
        }))));
        assertTrue(MahouStaffClient.speedUp(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, minecraft.f_91074_)));
    }

    @Test
    void theProjectorShortcutAnswersOnlyForUntaggedDefaultItemsOnceEveryProbePassed() {
        ItemStack plain = new ItemStack(new Item());
        class Own extends Item {
            public int getEnchantmentLevel(ItemStack stack, Enchantment enchantment) {
                return 1;
            }
        }
        // defaultLevel is true for Item itself; Own overrides getEnchantmentLevel and String is no
        // Item, so both are false.
        assertTrue(MahouProjector.defaultLevel(Item.class));
        assertFalse(MahouProjector.defaultLevel(Own.class));
        assertFalse(MahouProjector.defaultLevel(String.class));
        // Before any probe bit is set the shortcut never answers.
        assertFalse(MahouProjector.untaggedDefault(plain), "no probe passed yet");
        long answered = MahouProjector.answered;
        // ALL marks every probe as passed; answered counts the calls the shortcut answered itself.
        MahouProjectorProbe.bits = MahouProjectorProbe.ALL;
        try {
            // A plain untagged item has no enchantment, and the answer comes from the shortcut,
            // adding one to answered.
            assertFalse(MahouProjector.hasEnchantment(plain, new Enchantment()));
            assertEquals(answered + 1, MahouProjector.answered);
            // An item of class Own fails the default-class test, so untaggedDefault stays false
            // even with every probe passed.
            assertFalse(MahouProjector.untaggedDefault(new ItemStack(new Own())));
        } finally {
            MahouProjectorProbe.bits = 0;
        }
    }

    @Test
    void aProbeWhoseShippedClassCannotBeReadIsRefused() {
        ClassNode node = new ClassNode();
        node.name = "net/minecraft/world/item/ItemStack";
        // Recording the bare ItemStack node under the probe's name, and under a name with no
        // probe, leaves anyRefused true and an ItemStack entry in why after a "; " separator.
        MahouProjectorProbe.record("MahouItemStackProbeMixin", node);
        MahouProjectorProbe.record("NoProbe", node);
        try {
            assertTrue(MahouProjectorProbe.anyRefused());
            assertTrue(MahouProjectorProbe.why().contains("; ItemStack"), MahouProjectorProbe.why());
            // verdict names the method and says another mod changes it when given this node for
            // both arguments.
            assertEquals("ItemStack.m_41783_ is changed by another mod", MahouProjectorProbe.verdict("MahouItemStackProbeMixin", node, node));
        } finally {
            // refused and note are static, so they are cleared for later tests.
            MahouProjectorProbe.refused = 0;
            MahouProjectorProbe.note = "";
        }
    }

    @Test
    void loggedOutPlayersLeaveTheInsightMapAndAStoppedServerClearsIt() {
        Map<Object, String> insight = new HashMap<>();
        Living gone = new Living(null), stays = new Living(null);
        insight.put(gone, "a");
        insight.put(stays, "b");
        // track registers the map with handlers on MinecraftForge.EVENT_BUS: a logout removes that
        // player's entry and a stopped server empties it.
        MahouInsightMap.track(insight);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(gone));
        assertEquals(Map.of(stays, "b"), insight);
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent());
        assertTrue(insight.isEmpty());
    }
}
