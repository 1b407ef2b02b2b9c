/*
 * Checks three ExtraHnn patches: a cap on how many model entities draw per render call, a memo for
 * parsed stored model ids, and a copy of the base drop handed to the chamber.
 */
package bons.furious.patch.extrahnn_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.stream.IntStream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class ExtraHnnTest {
    /** The render mixin asks with each model entity's index in the render call: four draw (the default cap). */
    @Test
    void atMostTheCapOfModelEntitiesDraw() {
        // SKIPPED is a shared counter, so the test compares against its value before the calls
        // instead of against zero.
        long skipped = ModelRenderCap.SKIPPED.get();
        assertEquals(4, IntStream.range(0, 6).filter(ModelRenderCap::draws).count());
        // Six indices against a cap of four leave two skipped, which adds 2 to the counter.
        assertEquals(skipped + 2, ModelRenderCap.SKIPPED.get());
        ModelRenderCap.enabled = false;
        try {
            assertEquals(6, IntStream.range(0, 6).filter(ModelRenderCap::draws).count());
        } finally {
            ModelRenderCap.enabled = true;
        }
    }

    @Test
    void aStoredModelIdIsParsedOnce() {
        // The string is split into namespace and path at the colon. The second call returns the
        // same instance, so each string is parsed once.
        ResourceLocation id = StoredModelsMemo.id("hostilenetworks:zombie");
        assertEquals(new ResourceLocation("hostilenetworks", "zombie"), id);
        assertSame(id, StoredModelsMemo.id("hostilenetworks:zombie"));
    }

    @Test
    void theChamberGetsACopyOfTheBaseDrop() {
        ItemStack base = new ItemStack(new Item());
        ItemStack copy = BaseDropCopy.base(base);
        // The copy is a distinct stack that carries the same item.
        assertNotSame(base, copy);
        assertSame(base.m_41720_(), copy.m_41720_());
    }
}
