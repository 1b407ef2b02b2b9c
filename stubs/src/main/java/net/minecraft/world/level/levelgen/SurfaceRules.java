// Stand-in for Minecraft's net.minecraft.world.level.levelgen.SurfaceRules, written from this mod's calls.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.datafixers.util.Pair;

import java.util.function.Function;

import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.block.state.BlockState;

public class SurfaceRules {
    protected SurfaceRules() {
    }

    /** What a surface rule is evaluated against for one column; world generation keeps it, the stand-in holds nothing. */
    public static final class Context {
    }

    /** The block for a position, or null for none. */
    public interface SurfaceRule {
        /** tryApply */
        BlockState m_183550_(int x, int y, int z);
    }

    public interface RuleSource extends Function<Context, SurfaceRule> {
        /** CODEC: dispatches by the registered type of each source, a registry the stand-in does not keep. */
        Codec<RuleSource> f_189682_ = new Codec<>() {
            @Override
            public <T> DataResult<Pair<RuleSource, T>> decode(DynamicOps<T> ops, T input) {
                // Decoding and encoding fail for every rule source here, while Minecraft's codec
                // dispatches on each registered type.
                return DataResult.error(() -> "the stand-in keeps no registry of rule sources");
            }

            @Override
            public <T> DataResult<T> encode(RuleSource input, DynamicOps<T> ops, T prefix) {
                return DataResult.error(() -> "the stand-in keeps no registry of rule sources");
            }
        };

        /** codec */
        KeyDispatchDataCodec<? extends RuleSource> m_213795_();
    }

    /** A source that always gives one block. */
    public record BlockRuleSource(BlockState resultState) implements RuleSource {
        @Override
        public SurfaceRule apply(Context context) {
            return (x, y, z) -> resultState;
        }

        @Override
        public KeyDispatchDataCodec<? extends RuleSource> m_213795_() {
            // Null in this stub; Minecraft's gives the source's own codec.
            return null;
        }
    }
}
