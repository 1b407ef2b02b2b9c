package bons.furious.patch.mekaweapons_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.mixin.mekaweapons_coo49.MekaBowOffhandArrowMixin;
import bons.furious.mixin.mekaweapons_coo49.MekaGunLaserMixin;
import bons.furious.mixin.mekaweapons_coo49.MekaGunSidesMixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;

import mekanism.common.registration.impl.SoundEventRegistryObject;

import meranha.mekaweapons.items.ItemMekaBow;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

class MekaWeaponsFixesTest {
    static Method method(Class<?> mixin, String name) {
        for (Method method : mixin.getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                return method;
            }
        }
        throw new AssertionError(name);
    }

    static Player using(ItemStack stack) {
        return new Player() {
            @Override
            public ItemStack m_21211_() {
                return stack;
            }
        };
    }

    @Test
    void arrowsTakeTheMekaBowInUseAndOtherwiseTheMainHand() throws Exception {
        Method arrow = method(MekaBowOffhandArrowMixin.class, "bons$bowInUse");
        MekaBowOffhandArrowMixin bow = new MekaBowOffhandArrowMixin() {
        };
        ItemStack inUse = new ItemStack(new ItemMekaBow()), mainHand = new ItemStack(new Item());
        Operation<ItemStack> original = args -> mainHand;
        assertSame(inUse, arrow.invoke(bow, using(inUse), original));
        assertSame(mainHand, arrow.invoke(bow, using(new ItemStack(new Item())), original));
        MekaWeaponsFixes.bowOffhand = false;
        try {
            assertSame(mainHand, arrow.invoke(bow, using(inUse), original));
        } finally {
            MekaWeaponsFixes.bowOffhand = true;
        }
    }

    @Test
    void theLaserIsTracedOnTheServerOnly() throws Exception {
        Method laser = method(MekaGunLaserMixin.class, "bons$gunLaserServerOnly");
        MekaGunLaserMixin gun = new MekaGunLaserMixin() {
        };
        Vec3 start = new Vec3(0, 0, 0), end = new Vec3(0, 0, 40);
        CallbackInfoReturnable<Vec3> client = new CallbackInfoReturnable<>("fireLaser", true);
        laser.invoke(gun, new Level(true) {
        }, new ItemStack(), using(new ItemStack()), start, end, client);
        assertTrue(client.isCancelled());
        assertSame(end, client.getReturnValue());
        CallbackInfoReturnable<Vec3> server = new CallbackInfoReturnable<>("fireLaser", true);
        laser.invoke(gun, new Level(false) {
        }, new ItemStack(), using(new ItemStack()), start, end, server);
        assertFalse(server.isCancelled());
    }

    @Test
    void theShotSoundPlaysOnTheClientOnly() throws Exception {
        Method sound = method(MekaGunSidesMixin.class, "bons$gunSoundClientOnly");
        MekaGunSidesMixin gun = new MekaGunSidesMixin() {
        };
        AtomicInteger played = new AtomicInteger();
        Operation<Void> play = args -> {
            played.incrementAndGet();
            return null;
        };
        SoundEventRegistryObject<?> shot = new SoundEventRegistryObject<>();
        sound.invoke(gun, shot, play, new Level(false) {
        });
        sound.invoke(gun, shot, play, new Level(true) {
        });
        assertEquals(1, played.get());
    }
}
