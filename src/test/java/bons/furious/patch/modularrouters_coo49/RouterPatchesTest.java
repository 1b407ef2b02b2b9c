package bons.furious.patch.modularrouters_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import bons.furious.mixin.modularrouters_coo49.ModuleTargetHandlerMixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import me.desht.modularrouters.block.tile.ModularRouterBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.common.util.LazyOptional;

import org.junit.jupiter.api.Test;

class RouterPatchesTest {
    @Test
    void aCachedHandlerSkipsTheWorldLookupUntilItIsGone() throws Exception {
        ModuleTargetHandlerMixin target = new ModuleTargetHandlerMixin() {
        };
        Field cap = ModuleTargetHandlerMixin.class.getDeclaredField("cachedItemCap");
        cap.setAccessible(true);
        cap.set(target, LazyOptional.of(() -> "handler"));
        Method handler = ModuleTargetHandlerMixin.class.getDeclaredMethod("bons$modularroutersHandlerFirst", GlobalPos.class, Operation.class);
        handler.setAccessible(true);
        ServerLevel level = new ServerLevel();
        List<Object> lookups = new ArrayList<>();
        Operation<ServerLevel> lookup = args -> {
            lookups.add(args[0]);
            return level;
        };
        GlobalPos pos = new GlobalPos();
        assertNull(handler.invoke(target, pos, lookup));
        assertEquals(0, lookups.size());
        cap.set(target, LazyOptional.empty());
        assertSame(level, handler.invoke(target, pos, lookup));
        assertEquals(List.of(pos), lookups);
    }

    @Test
    void theStrongestSideWinsAndFullStrengthStopsTheWalk() {
        List<Direction> asked = new ArrayList<>();
        int[] signals = {3, 9, 15, 4, 0, 0};
        ModularRouterBlockEntity router = new ModularRouterBlockEntity(new BlockPos(0, 64, 0), null);
        router.m_142339_(new ServerLevel() {
            @Override
            public int m_277185_(BlockPos pos, Direction direction) {
                asked.add(direction);
                assertEquals(new BlockPos(0, 64, 0).m_121945_(direction), pos);
                return signals[direction.ordinal()];
            }
        });
        assertEquals(15, RouterExtruderSides.power(router, new BlockPos(0, 64, 0)));
        assertEquals(List.of(Direction.DOWN, Direction.UP, Direction.NORTH), asked);
        // a side whose extruder reaches out is not read
        signals[2] = 0;
        router.getExtensionData().m_128405_("ExtruderDist" + Direction.UP, 2);
        asked.clear();
        assertEquals(4, RouterExtruderSides.power(router, new BlockPos(0, 64, 0)));
        assertEquals(5, asked.size());
    }

    @Test
    void onlyNegativeVacuumAmountsBecomeZeroWhileSwitchedOn() {
        assertEquals(0, RouterVacuumClamp.amount(-4));
        assertEquals(3, RouterVacuumClamp.amount(3));
        RouterVacuumClamp.enabled = false;
        try {
            assertEquals(-4, RouterVacuumClamp.amount(-4));
        } finally {
            RouterVacuumClamp.enabled = true;
        }
    }
}
