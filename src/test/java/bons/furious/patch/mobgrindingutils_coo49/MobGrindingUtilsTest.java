package bons.furious.patch.mobgrindingutils_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.mixin.mobgrindingutils_coo49.ChickenSwellTextureMixin;
import bons.furious.mixin.mobgrindingutils_coo49.FanSyncDedupMixin;
import bons.furious.mixin.mobgrindingutils_coo49.InhibitorScanMixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.Container;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class MobGrindingUtilsTest {
    static final class Clock extends Level {
        long tick;

        @Override
        public long m_46467_() {
            return tick;
        }
    }

    /** A fan as the mixin leaves it, with its inventory. */
    static final class Fan extends FanSyncDedupMixin implements Container {
        final List<ItemStack> slots = new ArrayList<>(List.of(new ItemStack(), new ItemStack()));
        final Clock clock = new Clock();
        final AtomicInteger own = new AtomicInteger();

        Fan() {
            super(null, new BlockPos(0, 0, 0), null);
            m_142339_(clock);
        }

        @Override
        public ItemStack m_8020_(int slot) {
            return slots.get(slot);
        }

        @Override
        public int m_6643_() {
            return slots.size();
        }

        /** The update packet at the tick, through the mixin's wrapper. */
        ClientboundBlockEntityDataPacket packet(long tick) throws Exception {
            clock.tick = tick;
            Method wrap = FanSyncDedupMixin.class.getDeclaredMethod("bons$mobgrindingutilsFanPacket", Operation.class);
            wrap.setAccessible(true);
            Operation<ClientboundBlockEntityDataPacket> original = args -> {
                own.incrementAndGet();
                return ClientboundBlockEntityDataPacket.m_195640_(this);
            };
            return (ClientboundBlockEntityDataPacket) wrap.invoke(this, original);
        }
    }

    @Test
    void aFanSendsItsPacketOnlyWhenItsStateChangedAndEveryTwentiethUnchangedOne() throws Exception {
        Fan fan = new Fan();
        assertNotNull(fan.packet(1));
        assertNull(fan.packet(2));
        fan.slots.set(0, new ItemStack(new Item()));
        assertNotNull(fan.packet(3));
        for (long tick = 4; tick < 23; tick++) assertNull(fan.packet(tick), "tick " + tick);
        assertNotNull(fan.packet(23));
        fan.showRenderBox = true;
        assertNotNull(fan.packet(24));
        assertEquals(0, fan.own.get());
    }

    @Test
    void repeatsInOneTickFanDataAndTheSwitchKeepThePacketsComing() throws Exception {
        Fan fan = new Fan();
        fan.packet(1);
        assertNotNull(fan.packet(1), "a second request in the same tick");
        assertNotNull(fan.packet(2), "and the one after it");
        FanSync.enabled = false;
        try {
            assertNotNull(fan.packet(3));
        } finally {
            FanSync.enabled = true;
        }
        fan.getPersistentData();
        assertNotNull(fan.packet(4));
        assertNotNull(fan.packet(5));
        assertEquals(3, fan.own.get(), "switched off, then a fan with Forge data keeps its own packets");
    }

    @Test
    void tagsAreTheSameByContentWithFloatsComparedBitForBit() {
        CompoundTag a = new CompoundTag(), b = new CompoundTag();
        a.m_128365_("speed", FloatTag.m_128566_(0.0F));
        b.m_128365_("speed", FloatTag.m_128566_(0.0F));
        assertTrue(FanSync.same(a, b));
        b.m_128365_("speed", FloatTag.m_128566_(-0.0F));
        assertFalse(FanSync.same(a, b));
        ListTag floats = new ListTag();
        floats.add(FloatTag.m_128566_(1.0F));
        assertFalse(FanSync.same(floats, new ListTag()));
        assertFalse(FanSync.same(a, null));
    }

    @Test
    void anEndermansTeleportAttemptsInOneTickShareOneInhibitorScan() throws Exception {
        Method wrap = InhibitorScanMixin.class.getDeclaredMethod("bons$mobgrindingutilsInhibitorScan", LivingEntity.class, Operation.class);
        wrap.setAccessible(true);
        Clock clock = new Clock();
        LivingEntity enderman = new LivingEntity() {
            @Override
            public Level m_9236_() {
                return clock;
            }
        };
        AtomicInteger scans = new AtomicInteger();
        Operation<Boolean> scan = args -> scans.incrementAndGet() > 0;
        InhibitorScanMixin handler = new InhibitorScanMixin() {
        };
        for (int attempt = 0; attempt < 64; attempt++) assertEquals(true, wrap.invoke(handler, enderman, scan));
        assertEquals(1, scans.get());
        clock.tick = 1;
        wrap.invoke(handler, enderman, scan);
        enderman.m_6034_(8, 0, 0);
        wrap.invoke(handler, enderman, scan);
        InhibitorScan.enabled = false;
        try {
            wrap.invoke(handler, enderman, scan);
        } finally {
            InhibitorScan.enabled = true;
        }
        assertEquals(4, scans.get(), "a new tick, a new place, switched off");
    }

    @Test
    void theSwellingChickensTextureLocationIsCreatedOnce() throws Exception {
        Method wrap = ChickenSwellTextureMixin.class.getDeclaredMethod("bons$mobgrindingutilsChickenSwellTexture",
                String.class, Operation.class);
        wrap.setAccessible(true);
        AtomicInteger created = new AtomicInteger();
        Operation<ResourceLocation> create = args -> {
            created.incrementAndGet();
            return new ResourceLocation((String) args[0]);
        };
        Object first = wrap.invoke(null, ChickenSwellModels.TEXTURE, create);
        assertTrue(first == wrap.invoke(null, ChickenSwellModels.TEXTURE, create));
        wrap.invoke(null, "textures/entity/cow.png", create);
        wrap.invoke(null, "textures/entity/cow.png", create);
        assertEquals(3, created.get(), "only the chicken's path is kept");
    }
}
