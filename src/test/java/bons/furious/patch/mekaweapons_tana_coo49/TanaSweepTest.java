package bons.furious.patch.mekaweapons_tana_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.mixin.mekaweapons_tana_coo49.MekaTanaSweepMixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;

import mekanism.api.providers.IModuleDataProvider;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.AttackEntityEvent;

import org.junit.jupiter.api.Test;

class TanaSweepTest {
    static boolean sweeps(float swing, boolean moduleOn, AtomicInteger checks) throws Exception {
        Method wrap = MekaTanaSweepMixin.class.getDeclaredMethod("bons$sweepNeedsFullSwing", ItemStack.class,
                IModuleDataProvider.class, Operation.class, AttackEntityEvent.class);
        wrap.setAccessible(true);
        Player attacker = new Player() {
            @Override
            public float m_36403_(float adjustTicks) {
                return swing;
            }
        };
        Operation<Boolean> isModuleEnabled = args -> {
            checks.incrementAndGet();
            return moduleOn;
        };
        return (boolean) wrap.invoke(new MekaTanaSweepMixin() {
        }, new ItemStack(), null, isModuleEnabled, new AttackEntityEvent(attacker));
    }

    @Test
    void theTanaSweepsOnlyOnChargedSwingsWithItsModuleOn() throws Exception {
        AtomicInteger checks = new AtomicInteger();
        assertTrue(sweeps(1.0F, true, checks));
        assertFalse(sweeps(0.5F, true, checks));
        assertFalse(sweeps(1.0F, false, checks));
        assertEquals(3, checks.get(), "the module check always runs");
        TanaSweep.enabled = false;
        try {
            assertTrue(sweeps(0.5F, true, checks));
        } finally {
            TanaSweep.enabled = true;
        }
    }

    @Test
    void aSwingIsChargedAboveNinetyPercentOnly() {
        assertTrue(TanaSweep.charged(0.95F));
        assertFalse(TanaSweep.charged(0.9F));
        assertFalse(TanaSweep.charged(Float.NaN));
    }
}
