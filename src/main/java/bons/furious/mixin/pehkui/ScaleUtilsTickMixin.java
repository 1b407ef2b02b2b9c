/*
 * Replaces Pehkui's per scale data tick with the same three steps in order: pre tick listeners,
 * the data's own tick, then post tick listeners, with each listener receiving the same ScaleData.
 */
package bons.furious.mixin.pehkui;

import bons.furious.patch.pehkui.PehkuiScaleTick;

import java.util.Collection;
import java.util.function.Consumer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;

import virtuoel.pehkui.api.ScaleData;
import virtuoel.pehkui.api.ScaleEventCallback;
import virtuoel.pehkui.api.ScaleType;
import virtuoel.pehkui.util.ScaleUtils;

/**
 * Overwrite of the scale tick; when enabled, empty pre and post tick listener
 * collections are skipped instead of iterated.
 */
@Mixin(value = ScaleUtils.class, remap = false)
public abstract class ScaleUtilsTickMixin {

    @Overwrite
    public static void tickScale(ScaleData data) {
        // Read once so both checks use one value even if the flag changes mid tick; when it is
        // false, both collections are iterated unconditionally.
        boolean enabled = PehkuiScaleTick.enabled;
        ScaleType type = data.getScaleType();
        Collection pre = type.getPreTickEvent();
        if (!enabled || !pre.isEmpty()) {
            pre.forEach((Consumer<ScaleEventCallback>) callback -> callback.onEvent(data));
        }
        data.tick();
        Collection post = type.getPostTickEvent();
        if (!enabled || !post.isEmpty()) {
            post.forEach((Consumer<ScaleEventCallback>) callback -> callback.onEvent(data));
        }
    }
}
