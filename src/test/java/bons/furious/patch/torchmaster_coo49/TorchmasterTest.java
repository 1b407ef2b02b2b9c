package bons.furious.patch.torchmaster_coo49;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;
import net.xalcon.torchmaster.Torchmaster;
import net.xalcon.torchmaster.common.ModCaps;
import net.xalcon.torchmaster.common.logic.entityblocking.ITEBLightRegistry;

import org.junit.jupiter.api.Test;

class TorchmasterTest {
    static final EntityType<Entity> ZOMBIE = new EntityType<>(Set.of());
    static final EntityType<Entity> COW = new EntityType<>(Set.of());

    static {
        BuiltInRegistries.f_256780_.put(new ResourceLocation("minecraft", "zombie"), ZOMBIE);
        BuiltInRegistries.f_256780_.put(new ResourceLocation("minecraft", "cow"), COW);
        Torchmaster.MegaTorchFilterRegistry.registerEntity(new ResourceLocation("minecraft", "zombie"));
    }

    static Entity entity(EntityType<Entity> type, Level level) {
        return new Entity(type) {
            @Override
            public Level m_9236_() {
                return level;
            }
        };
    }

    static Level level(LazyOptional<ITEBLightRegistry> registry) {
        return new Level() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
                return cap == ModCaps.TEB_REGISTRY ? (LazyOptional<T>) registry : LazyOptional.empty();
            }
        };
    }

    @Test
    void megaTorchesTestTheDistanceBeforeTheBlockList() {
        BlockPos torch = new BlockPos(0, 64, 0);
        assertFalse(TorchmasterMegatorchRange.shouldBlock(entity(ZOMBIE, null), new BlockPos(65, 64, 0), torch));
        assertTrue(TorchmasterMegatorchRange.shouldBlock(entity(ZOMBIE, null), new BlockPos(64, 0, -64), torch));
        assertFalse(TorchmasterMegatorchRange.shouldBlock(entity(COW, null), new BlockPos(1, 64, 0), torch));
    }

    @Test
    void theLevelRegistryDecidesWhereTheLevelHasOne() {
        BlockPos at = new BlockPos(3, 70, 3);
        ITEBLightRegistry blocksZombies = (entity, pos) -> entity.m_6095_() == ZOMBIE && pos == at;
        Level lit = level(LazyOptional.of(() -> blocksZombies));
        assertTrue(TorchmasterRegistryHandle.shouldBlock(entity(ZOMBIE, lit), at));
        assertFalse(TorchmasterRegistryHandle.shouldBlock(entity(COW, lit), at));
        assertFalse(TorchmasterRegistryHandle.shouldBlock(entity(ZOMBIE, level(LazyOptional.empty())), at));
        TorchmasterRegistryHandle.layerLookups = false;
        try {
            assertTrue(TorchmasterRegistryHandle.shouldBlock(entity(ZOMBIE, lit), at));
        } finally {
            TorchmasterRegistryHandle.layerLookups = true;
        }
    }

    @Test
    void aPresentRegistryThatYieldsNothingIsBrokenState() {
        Level broken = level(LazyOptional.of(() -> null));
        assertThrows(IllegalStateException.class, () -> TorchmasterRegistryHandle.shouldBlock(entity(ZOMBIE, broken), BlockPos.f_121853_));
    }
}
