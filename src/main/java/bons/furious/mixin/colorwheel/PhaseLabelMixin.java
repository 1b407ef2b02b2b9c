/*
 * Replaces the draw manager's phase switch: each change closes the current GL debug group, opens
 * one named by PhaseLabels, then records the phase.
 */
package bons.furious.mixin.colorwheel;

import bons.furious.patch.colorwheel.PhaseLabels;

import dev.djefrey.colorwheel.engine.ClrwlDrawManager;
import dev.djefrey.colorwheel.engine.ClrwlRenderingPhase;

import net.irisshaders.iris.gl.GLDebug;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(value = ClrwlDrawManager.class, remap = false)
public abstract class PhaseLabelMixin {
    @Shadow
    private ClrwlRenderingPhase currentRenderPhase;

    @Overwrite
    protected void setPhase(ClrwlRenderingPhase phase, boolean forceChange) {
        String label = PhaseLabels.label(phase, forceChange);
        // Popping before pushing keeps one debug group open per phase instead of nesting groups.
        GLDebug.popGroup();
        GLDebug.pushGroup(phase.getValue(), label);
        this.currentRenderPhase = phase;
    }
}
