package bons.furious.patch.celestialenchantments_coo49;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class CeTickPrecheckTest {
    static LivingEntity wearing(boolean tagged) {
        LivingEntity entity = new LivingEntity() {
        };
        ItemStack stack = new ItemStack();
        if (tagged) stack.m_41751_(new CompoundTag());
        entity.m_8061_(EquipmentSlot.HEAD, stack);
        return entity;
    }

    @Test
    void theTickScanSkipsEntitiesWithNoTaggedStack() {
        long skipped = CeTickPrecheck.skippedTicks;
        assertTrue(CeTickPrecheck.untaggedTick(wearing(false)));
        assertFalse(CeTickPrecheck.untaggedTick(wearing(true)));
        assertEquals(skipped + 1, CeTickPrecheck.skippedTicks);
        CeTickPrecheck.enabled = false;
        try {
            assertFalse(CeTickPrecheck.untaggedTick(wearing(false)));
            CeTickPrecheck.allEnchDone("off", Map.of());
            assertArrayEquals(EquipmentSlot.values(), CeTickPrecheck.slots("off"));
            assertFalse(CeTickPrecheck.slotEnch(wearing(false), new EquipmentSlot[] {EquipmentSlot.HEAD}));
        } finally {
            CeTickPrecheck.enabled = true;
        }
    }

    @Test
    void anEventWithNoEnchantmentsSkipsItsSlotLoopOnce() {
        Object event = new Object();
        CeTickPrecheck.allEnchDone(event, CeTickPrecheck.none());
        assertArrayEquals(EquipmentSlot.values(), CeTickPrecheck.slots(new Object()));
        assertEquals(0, CeTickPrecheck.slots(event).length);
        assertArrayEquals(EquipmentSlot.values(), CeTickPrecheck.slots(event));
        CeTickPrecheck.allEnchDone(event, Map.of("sharpness", 1));
        assertArrayEquals(EquipmentSlot.values(), CeTickPrecheck.slots(event));
    }

    @Test
    void aSingleUntaggedSlotNeedsNoLookup() {
        EquipmentSlot[] head = {EquipmentSlot.HEAD};
        assertTrue(CeTickPrecheck.slotEnch(wearing(false), head));
        assertFalse(CeTickPrecheck.slotEnch(wearing(true), head));
        assertFalse(CeTickPrecheck.slotEnch(wearing(false), new EquipmentSlot[] {EquipmentSlot.HEAD, EquipmentSlot.HEAD}));
        assertFalse(CeTickPrecheck.slotEnch(wearing(false), null));
    }
}
