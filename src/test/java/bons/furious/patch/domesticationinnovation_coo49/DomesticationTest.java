package bons.furious.patch.domesticationinnovation_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.alexthe668.domesticationinnovation.server.entity.ModifedToBeTameable;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

class DomesticationTest {
    interface Base {
    }

    interface Derived extends Base {
    }

    static class Pet implements Derived, Base, ModifedToBeTameable {
    }

    static class Puppy extends Pet implements Base {
    }

    static CompoundTag tag(String id) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("id", id);
        return tag;
    }

    @Test
    void petEnchantmentIdsAreComparedByTheirText() {
        Enchantment sharpness = new Enchantment();
        ResourceLocation id = new ResourceLocation("minecraft", "sharpness");
        ForgeRegistries.ENCHANTMENTS.register(id, sharpness);
        AtomicInteger calls = new AtomicInteger();
        Operation<ResourceLocation> lookup = args -> {
            calls.incrementAndGet();
            return new ResourceLocation(((CompoundTag) args[0]).m_128461_("id"));
        };
        assertSame(id, EnchantIds.resolve(tag("minecraft:sharpness"), sharpness, lookup));
        assertNull(EnchantIds.resolve(tag("minecraft:smite"), sharpness, lookup));
        assertEquals(0, calls.get());
        // no namespace, an unregistered enchantment, or the switch off: Domestication Innovation decides
        assertEquals(id, EnchantIds.resolve(tag("sharpness"), sharpness, lookup));
        assertEquals(id, EnchantIds.resolve(tag("minecraft:sharpness"), new Enchantment(), lookup));
        EnchantIds.enabled = false;
        try {
            assertEquals(new ResourceLocation("minecraft:smite"), EnchantIds.resolve(tag("minecraft:smite"), sharpness, lookup));
        } finally {
            EnchantIds.enabled = true;
        }
        assertEquals(3, calls.get());
        assertEquals(EnchantIds.ORIGINAL, EnchantIds.shortcut(":sharpness", "minecraft:sharpness"));
    }

    @Test
    void tameableTypesAreAnsweredPerClassOnceLivingEntitiesCarryEnoughInterfaces() {
        String min = "bons_and_furious.domesticationTameTypeMemo.minInterfaces";
        System.setProperty(min, "1");
        try {
            // the stand-in LivingEntity carries one interface, so the memo is in force
            assertTrue(TameTypes.ACTIVE);
        } finally {
            System.clearProperty(min);
        }
        assertEquals(3, TameTypes.interfaceCount(Puppy.class));
        AtomicInteger calls = new AtomicInteger();
        Operation<Boolean> test = args -> {
            calls.incrementAndGet();
            return args[0] instanceof ModifedToBeTameable;
        };
        assertTrue(TameTypes.isDuck(new Puppy(), test));
        assertFalse(TameTypes.isDuck(new Object(), test));
        assertFalse(TameTypes.isDuck(null, test));
        assertEquals(0, calls.get());
        TameTypes.enabled = false;
        try {
            assertTrue(TameTypes.isDuck(new Pet(), test));
        } finally {
            TameTypes.enabled = true;
        }
        assertEquals(1, calls.get());
    }
}
