// Stand-in for TerraBlender's terrablender.worldgen.surface.NamespacedSurfaceRuleSource, written from this mod's calls.
package terrablender.worldgen.surface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.SurfaceRules;

/** A base rule under rules kept per namespace; the namespaces' rules are tried first, the base last. */
public record NamespacedSurfaceRuleSource(SurfaceRules.RuleSource base, Map<String, SurfaceRules.RuleSource> sources)
        implements SurfaceRules.RuleSource {
    @Override
    public SurfaceRules.SurfaceRule apply(SurfaceRules.Context context) {
        List<SurfaceRules.SurfaceRule> rules = new ArrayList<>();
        for (SurfaceRules.RuleSource source : sources.values()) rules.add(source.apply(context));
        rules.add(this.base.apply(context));
        return (x, y, z) -> {
            for (SurfaceRules.SurfaceRule rule : rules) {
                BlockState state = rule.m_183550_(x, y, z);
                if (state != null) return state;
            }
            return null;
        };
    }

    @Override
    public KeyDispatchDataCodec<? extends SurfaceRules.RuleSource> m_213795_() {
        // Gives no codec in this stub, so the rule cannot be encoded; TerraBlender supplies a
        // codec for it.
        return null;
    }
}
