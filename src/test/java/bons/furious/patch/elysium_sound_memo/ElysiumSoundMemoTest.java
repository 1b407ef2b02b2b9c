package bons.furious.patch.elysium_sound_memo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.mixin.elysium_sound_memo.HolderReferenceTagsAccessor;

import java.util.List;
import java.util.Set;

import net.jadenxgamer.elysium_api.Elysium;
import net.jadenxgamer.elysium_api.impl.registry.ElysiumRegistries;
import net.jadenxgamer.elysium_api.impl.sound_transformer.SoundTransformer;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

class ElysiumSoundMemoTest {
    /** A block with the memo slot BlockElysiumMemoMixin gives it. */
    static final class MemoBlock extends Block implements ElysiumMemoHolder {
        Object memo;

        public Object bons$elyMemo() {
            return memo;
        }

        public void bons$setElyMemo(Object memo) {
            this.memo = memo;
        }
    }

    /** A holder with the tag view HolderReferenceTagsAccessor gives it. */
    static final class Ref extends Holder.Reference<Block> implements HolderReferenceTagsAccessor {
        Set<?> tags = Set.of();

        Ref(Block block) {
            super(null, block);
        }

        public Set<?> bons$elyTags() {
            return tags;
        }
    }

    final MemoBlock block = new MemoBlock();
    final Ref holder = new Ref(block);
    final BlockState state = new BlockState(false) {
        @Override
        public Holder<Block> m_222976_() {
            return holder;
        }
    };
    final SoundType sculk = new SoundType();

    static void registry(SoundTransformer... transformers) {
        MappedRegistry<SoundTransformer> registry = new MappedRegistry<>(ElysiumRegistries.BLOCK_SOUND_TRANSFORMER);
        int i = 0;
        for (SoundTransformer t : transformers) Registry.m_122965_(registry, new ResourceLocation("t", "n" + i++), t);
        Elysium.registryAccess = new RegistryAccess() {
            @SuppressWarnings("unchecked")
            public <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) {
                return (Registry<E>) registry;
            }
        };
    }

    SoundType answer(boolean decided) {
        CallbackInfoReturnable<SoundType> cir = new CallbackInfoReturnable<>("soundType", true);
        assertEquals(decided, ElysiumSoundMemo.answer(block, state, cir));
        return cir.getReturnValue();
    }

    @AfterEach
    void clear() {
        Elysium.registryAccess = null;
    }

    @Test
    void aBlockRemembersItsTransformerUntilItsTagsChange() {
        registry(new SoundTransformer(new HolderSet.Direct<>(List.of()), new SoundType()),
                new SoundTransformer(new HolderSet.Direct<>(List.of(holder)), sculk));
        long searches = ElysiumSoundMemo.searches;
        long hits = ElysiumSoundMemo.hits;
        assertSame(sculk, answer(true));
        assertSame(sculk, answer(true));
        assertEquals(searches + 1, ElysiumSoundMemo.searches);
        assertEquals(hits + 1, ElysiumSoundMemo.hits);
        holder.tags = Set.of("elysium:muffled");
        assertSame(sculk, answer(true));
        assertEquals(searches + 2, ElysiumSoundMemo.searches);
    }

    @Test
    void noTransformerIsRememberedAsNone() {
        registry(new SoundTransformer(new HolderSet.Direct<>(List.of()), sculk));
        assertNull(answer(true));
        long hits = ElysiumSoundMemo.hits;
        assertNull(answer(true));
        assertEquals(hits + 1, ElysiumSoundMemo.hits);
    }

    @Test
    void anUnknownBlockSetOrNoRegistriesLeaveTheSearchAsShipped() {
        assertNull(answer(false));
        registry(new SoundTransformer(h -> true, sculk));
        assertNull(answer(false));
        assertNull(block.memo);
    }
}
