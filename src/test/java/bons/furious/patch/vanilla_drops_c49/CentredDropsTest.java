/*
 * Checks CentredDrops, the switchable replacement for how dropped items are placed and launched.
 * With enabled set, the offset is zero and a new item moves only straight up at 0.2; with it
 * cleared, the shipped random spread and constructor come back. restore() sets enabled again after
 * each test, because it is a static shared by all tests.
 */
package bons.furious.patch.vanilla_drops_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CentredDropsTest {

    @AfterEach
    void restore() {
        CentredDrops.enabled = true;
    }

    @Test
    void dropsSpawnAtTheCentreAndHopStraightUp() {
        // While enabled, the seeded source and the -0.25..0.25 range are ignored and 0.0 comes
        // back.
        assertEquals(0.0, CentredDrops.offset(RandomSource.m_216335_(7L), -0.25, 0.25));

        Vec3 motion = CentredDrops.item(new ServerLevel(), 0.5, 64.5, 0.5, new ItemStack(new Item())).m_20184_();

        assertEquals(0.0, motion.f_82479_);
        assertEquals(0.2, motion.f_82480_);
        assertEquals(0.0, motion.f_82481_);
    }

    @Test
    void switchedOffTheVanillaSpreadAndConstructorStay() {
        CentredDrops.enabled = false;

        // Two sources seeded alike draw the same value, so the switched-off offset must equal
        // Mth.m_216263_ on a matching source.
        assertEquals(Mth.m_216263_(RandomSource.m_216335_(7L), -0.25, 0.25),
                CentredDrops.offset(RandomSource.m_216335_(7L), -0.25, 0.25));
        ItemEntity item = CentredDrops.item(new ServerLevel(), 0.5, 64.5, 0.5, new ItemStack(new Item()));
        // Switched off, at least one of the sideways components x and z must be non-zero.
        assertTrue(item.m_20184_().f_82479_ != 0.0 || item.m_20184_().f_82481_ != 0.0);
    }
}
