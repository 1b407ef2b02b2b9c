/*
 * Tests the enigmaticlegacy patch. AngeredGuardians prunes guardians removed for good from a
 * multimap before a put. CreativeTabMembers keeps a registry's ICreativeTabMember entries until
 * the registry changes. CursedRingScan decides which entities the cursed ring's scan may skip.
 * ElPlugin checks the bytecode of the visibility method. WALKS and REUSES are global counters, so
 * expected values are offsets from the counts read at the start.
 */
package bons.furious.patch.enigmaticlegacy_coo49;

import static bons.furious.TestSupport.classWith;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aizistral.enigmaticlegacy.api.items.ICreativeTabMember;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.monster.Guardian;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.registries.ForgeRegistry;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.MethodInsnNode;

class EnigmaticLegacyTest {
    static final class Member implements ICreativeTabMember {
    }

    static final class Wolfish extends Mob implements NeutralMob {
    }

    @Test
    void onlyGuardiansRemovedForGoodArePrunedBeforeThePut() {
        Multimap<Object, Object> angered = ArrayListMultimap.create();
        Guardian killed = new Guardian(), unloaded = new Guardian(), alive = new Guardian();
        killed.m_142687_(Entity.RemovalReason.KILLED);
        unloaded.m_142687_(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        angered.putAll("player", List.of(killed, unloaded, alive, "not an entity"));

        AngeredGuardians.prune(angered);
        // Only the KILLED guardian is dropped. The unloaded guardian, the live one and the
        // non-entity stay in their order.
        assertEquals(List.of(unloaded, alive, "not an entity"), angered.get("player"));
    }

    @Test
    void creativeTabMembersAreKeptUntilTheRegistryChanges() {
        ForgeRegistry<Object> items = new ForgeRegistry<>();
        Member sword = new Member(), ring = new Member();
        items.register(new ResourceLocation("enigmaticlegacy:sword"), sword);
        // A non-member registered between two members shows that only members are collected, in
        // registration order.
        items.register(new ResourceLocation("minecraft:stick"), "stick");
        items.register(new ResourceLocation("enigmaticlegacy:ring"), ring);
        AtomicInteger walks = new AtomicInteger();
        // Stands for the registry's own iteration, which the memo must never call.
        Operation<Void> walk = args -> {
            walks.incrementAndGet();
            return null;
        };
        long walked = CreativeTabMembers.WALKS.get(), reused = CreativeTabMembers.REUSES.get();
        List<Object> seen = new ArrayList<>();

        CreativeTabMembers.forEach(items, seen::add, walk);
        CreativeTabMembers.forEach(items, seen::add, walk);
        // Both calls see sword and ring. The first walks, adding 1 to WALKS, and the second
        // reuses, adding 1 to REUSES.
        assertEquals(List.of(sword, ring, sword, ring), seen);
        assertEquals(walked + 1, CreativeTabMembers.WALKS.get());
        assertEquals(reused + 1, CreativeTabMembers.REUSES.get());

        Member amulet = new Member();
        // Registering amulet changes the registry, so the next call walks again (WALKS offset 2)
        // and sees amulet last.
        items.register(new ResourceLocation("enigmaticlegacy:amulet"), amulet);
        seen.clear();
        CreativeTabMembers.forEach(items, seen::add, walk);
        assertEquals(List.of(sword, ring, amulet), seen);
        assertEquals(walked + 2, CreativeTabMembers.WALKS.get());
        assertEquals(0, walks.get(), "the registry's own walk is left out");
    }

    @Test
    void theCursedRingSkipsOnlyEntitiesItNeverActsOn() {
        // A guardian may be skipped. A piglin, a neutral mob and null may not.
        assertTrue(CursedRingScan.skipCandidates(new Guardian()));
        assertFalse(CursedRingScan.skipCandidates(new Piglin()));
        assertFalse(CursedRingScan.skipCandidates(new Wolfish()));
        assertFalse(CursedRingScan.skipCandidates(null));
        // The exact variant also needs the looks' verdicts, which no mixin run gave here.
        assertFalse(CursedRingScan.skipExact(new Player() {
        }, new Guardian()));
    }

    @Test
    void thePluginFindsTheStockVisibilityOrNamesWhatDiffers() {
        String living = ElPlugin.LIVING, desc = "(Lnet/minecraft/world/entity/Entity;)D";
        // The stock body calls Entity.m_20163_ and returns a double. That call is in
        // VISIBILITY_CALLS, so the result is empty.
        MethodInsnNode sneaking = new MethodInsnNode(Opcodes.INVOKEVIRTUAL, "net/minecraft/world/entity/Entity", "m_20163_", "()Z");
        assertEquals("", ElPlugin.inspect(classWith(living, "m_20968_", desc, sneaking, new InsnNode(Opcodes.DRETURN)),
                "m_20968_", desc, ElPlugin.VISIBILITY_CALLS));
        // An unlisted static call is named by owner, name and descriptor.
        MethodInsnNode other = new MethodInsnNode(Opcodes.INVOKESTATIC, "other/Mod", "visibility", "()D");
        assertEquals(living + ".m_20968_ calls other/Mod.visibility()D",
                ElPlugin.inspect(classWith(living, "m_20968_", desc, other), "m_20968_", desc, ElPlugin.VISIBILITY_CALLS));
    }
}
