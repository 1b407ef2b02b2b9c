/*
 * Sends the check interval that WebUtils' static initializer passes to the
 * InternetAvailabilityMonitor constructor through ProbeInterval.delay, so the monitor is built
 * with whatever Duration that method returns.
 */
package bons.furious.mixin.fancymenu_files_c49;

import bons.furious.patch.fancymenu_files_c49.ProbeInterval;

import de.keksuccino.fancymenu.util.WebUtils;

import java.time.Duration;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/**
 * Adjusts the check interval passed to WebUtils' internet availability
 * monitor.
 */
@Mixin(value = WebUtils.class, remap = false)
public abstract class WebUtilsProbeIntervalMixin {

    /**
     * Index 2 picks the Duration among the constructor's four parameters (probe, supplier,
     * interval, consumer). The static initializer runs once per class load, so this runs once as
     * well.
     */
    @ModifyArg(method = "<clinit>",
            at = @At(value = "INVOKE", target = "Lde/keksuccino/fancymenu/util/InternetAvailabilityMonitor;<init>(Lde/keksuccino/fancymenu/util/InternetAvailabilityProbe;Ljava/util/function/Supplier;Ljava/time/Duration;Ljava/util/function/Consumer;)V"),
            index = 2,
            require = 1, allow = 1)
    private static Duration bons$fancymenuFilesC49ProbeDelay(Duration checkInterval) {
        return ProbeInterval.delay(checkInterval);
    }
}
