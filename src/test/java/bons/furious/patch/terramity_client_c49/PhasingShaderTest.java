package bons.furious.patch.terramity_client_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class PhasingShaderTest {
    @Test
    void onlyThePostChainTerramityLoadedIsShutDown() {
        PostChain theirs = new PostChain();
        PostChain[] current = {null};
        GameRenderer renderer = new GameRenderer() {
            @Override
            public PostChain m_109149_() {
                return current[0];
            }
        };
        AtomicInteger shutdowns = new AtomicInteger();
        Operation<Void> shutdown = args -> {
            shutdowns.incrementAndGet();
            return null;
        };
        PhasingShader.load(renderer, new ResourceLocation("terramity", "shaders/post/phasing.json"), args -> {
            current[0] = theirs;
            return null;
        });
        current[0] = new PostChain();
        PhasingShader.shutdown(renderer, shutdown);
        assertEquals(0, shutdowns.get());
        current[0] = theirs;
        PhasingShader.shutdown(renderer, shutdown);
        assertEquals(1, shutdowns.get());
    }

    @Test
    void theEffectProcedureRunsOnTheClientOnlyForTheOwnPlayer() {
        new Minecraft();
        Entity other = new Entity() {
        };
        AtomicInteger runs = new AtomicInteger();
        Operation<Void> procedure = args -> {
            runs.incrementAndGet();
            return null;
        };
        PhasingShader.execute(null, new Level(true) {
        }, other, procedure);
        assertEquals(0, runs.get());
        PhasingShader.execute(null, new Level(false) {
        }, other, procedure);
        PhasingShader.execute(null, new Level(true) {
        }, null, procedure);
        assertEquals(2, runs.get());
    }
}
