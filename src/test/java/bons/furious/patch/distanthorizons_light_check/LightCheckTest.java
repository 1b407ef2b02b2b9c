package bons.furious.patch.distanthorizons_light_check;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.mixin.distanthorizons_light_check.LightSectionLockSkipMixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

import org.junit.jupiter.api.Test;

class LightCheckTest {
    @Test
    void lightSectionsNeitherTakeNorReleaseTheirLockWhileTheSkipIsOn() throws Exception {
        assertTrue(LightCheck.SKIP);
        assertTrue(LightCheck.announce());
        LightSectionLockSkipMixin section = new LightSectionLockSkipMixin() {
        };
        Method tryLock = LightSectionLockSkipMixin.class.getDeclaredMethod("bons$dhTryLock", ReentrantLock.class, Operation.class);
        Method unlock = LightSectionLockSkipMixin.class.getDeclaredMethod("bons$dhUnlock", ReentrantLock.class, Operation.class);
        tryLock.setAccessible(true);
        unlock.setAccessible(true);
        ReentrantLock lock = new ReentrantLock();
        AtomicInteger calls = new AtomicInteger();
        Operation<Boolean> take = args -> {
            calls.incrementAndGet();
            return ((ReentrantLock) args[0]).tryLock();
        };
        Operation<Void> release = args -> {
            calls.incrementAndGet();
            ((ReentrantLock) args[0]).unlock();
            return null;
        };
        assertEquals(true, tryLock.invoke(section, lock, take));
        unlock.invoke(section, lock, release);
        assertEquals(0, calls.get());
        assertFalse(lock.isLocked());
    }
}
