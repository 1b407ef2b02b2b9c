/*
 * Checks the cache that ShaderSources.source puts in front of a wrapped shader read. The read
 * Operation counts every real read, so a count that stays put proves a cache hit. ShaderSources
 * keeps static state, so after each test it is cleared and switched back on.
 */
package bons.furious.patch.embeddium_shader_sources;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ShaderSourcesTest {
    final AtomicInteger reads = new AtomicInteger();
    /**
     * Paths ending in missing.glsl answer null, which lets a test see what happens to a source
     * that cannot be found.
     */
    final Operation<String> read = args -> {
        reads.incrementAndGet();
        return args[0].toString().endsWith("missing.glsl") ? null : "void main() {}";
    };

    @AfterEach
    void clear() {
        ShaderSources.clearForTests();
        ShaderSources.enabled = true;
    }

    @Test
    void aShaderSourceIsReadFromTheJarsOnce() {
        ResourceLocation name = new ResourceLocation("sodium", "blocks/block_layer_opaque.vsh");
        assertEquals("void main() {}", ShaderSources.source(name, read));
        // A new but equal ResourceLocation still hits the entry, so lookups go by equality and not
        // by identity; reads stays at 1.
        assertEquals("void main() {}", ShaderSources.source(new ResourceLocation("sodium", "blocks/block_layer_opaque.vsh"), read));
        assertEquals(1, reads.get());
        assertEquals(1, ShaderSources.size());
    }

    @Test
    void aMissingSourceIsReadAgainAndSwitchedOffNothingIsKept() {
        ResourceLocation missing = new ResourceLocation("sodium", "missing.glsl");
        assertNull(ShaderSources.source(missing, read));
        assertNull(ShaderSources.source(missing, read));
        assertEquals(2, reads.get());
        // With the switch off every call reaches the reader: two missing reads plus two more make
        // 4, and nothing is stored, so size is 0.
        ShaderSources.enabled = false;
        ResourceLocation name = new ResourceLocation("sodium", "a.fsh");
        ShaderSources.source(name, read);
        ShaderSources.source(name, read);
        assertEquals(4, reads.get());
        assertEquals(0, ShaderSources.size());
    }
}
