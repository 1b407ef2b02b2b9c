package bons.furious.patch.cosmichorizons_start;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.ArrayList;
import java.util.List;

import net.lointain.cosmos.network.CosmosModVariables.WorldVariables;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.server.ServerLifecycleHooks;
import org.junit.jupiter.api.Test;

class CosmosStartTest {
    final MinecraftServer server = new MinecraftServer() {
    };

    ServerLevel level(String dimension) {
        ResourceKey<Level> key = ResourceKey.m_135785_(ResourceKey.m_135788_(new ResourceLocation("minecraft", "dimension")),
                new ResourceLocation("cosmos", dimension));
        return new ServerLevel() {
            @Override
            public MinecraftServer m_7654_() {
                return server;
            }

            @Override
            public ResourceKey<Level> m_46472_() {
                return key;
            }
        };
    }

    @Test
    void aSyncOfADimensionNobodyIsInIsLeftOut() {
        ServerLevel moon = level("moon"), mars = level("mars");
        assertTrue(CosmosStart.nobodyThere(moon));
        server.m_6846_().m_11314_().add(new ServerPlayer() {
            @Override
            public Level m_9236_() {
                return moon;
            }
        });
        assertFalse(CosmosStart.nobodyThere(moon));
        assertTrue(CosmosStart.nobodyThere(mars));
        assertFalse(CosmosStart.nobodyThere(null), "not a server level");
    }

    static ListTag list(String entry) {
        ListTag list = new ListTag();
        list.add(StringTag.m_129297_(entry));
        return list;
    }

    /** One reload step: assign, sync and init as the reload procedure runs them; what ran is logged. */
    static void reload(WorldVariables variables, ListTag data, ServerLevel level, List<String> ran, boolean changes) {
        Operation<Void> assign = args -> {
            ran.add("assign");
            variables.datapack = (ListTag) args[1];
            return null;
        };
        CosmosStart.assign(variables, data, assign);
        CosmosStart.sync(variables, level, args -> {
            ran.add("sync");
            return null;
        });
        CosmosStart.init(level, args -> {
            ran.add("init");
            if (changes) WorldVariables.get(level).datapack = list("moved");
            return null;
        });
    }

    @Test
    void anUnchangedReloadIsSkippedAfterThreeCheckedRunsUntilACheckFindsADifference() {
        ServerLevel earth = level("earth");
        WorldVariables variables = WorldVariables.get(earth);
        ListTag data = list("planet");
        variables.datapack = data;
        List<String> ran = new ArrayList<>();
        ServerLifecycleHooks.handleServerAboutToStart(server);
        try {
            for (int i = 0; i < 4; i++) reload(variables, data, earth, ran, false);
            assertEquals(List.of("assign", "sync", "init", "assign", "sync", "init", "assign", "sync", "init"), ran);

            ListTag changed = list("comet");
            ran.clear();
            reload(variables, changed, earth, ran, false);
            assertEquals(List.of("assign", "sync", "init"), ran, "changed data runs in full");

            ServerLifecycleHooks.handleServerAboutToStart(new MinecraftServer() {
            });
            reload(variables, changed, earth, ran, true);
            ran.clear();
            for (int i = 0; i < 4; i++) reload(variables, variables.datapack, earth, ran, false);
            assertEquals(12, ran.size(), "a difference switched the skip off");
        } finally {
            ServerLifecycleHooks.handleServerStopped(server);
        }
    }
}
