/*
 * Two wraps cooperate through one field. The detail setter's Map.put records the map it writes
 * into. Each group call later reads that field and passes the map to HardwareLines.group, together
 * with the report, the group name, the body and the original call.
 */
package bons.furious.mixin.vanilla_report_reuse;

import bons.furious.patch.vanilla_report_reuse.HardwareLines;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.Map;

import net.minecraft.SystemReport;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Hands each named group run of the report (its only (String, Runnable) method) to {@link HardwareLines},
 * together with the report's detail map, which setDetail(String, String) writes and which is captured on
 * the constructor's first setDetail.
 */
@Mixin(value = SystemReport.class, remap = false)
public abstract class SystemReportHardwareReuseMixin {

    /**
     * Stays null until the first setDetail put, so a group call made before that passes null.
     */
    @Unique
    private Map<String, String> bons$details;

    @WrapOperation(
            method = "m_143519_",
            at = @At(value = "INVOKE", target = "Ljava/util/Map;put(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;")
    )
    private Object bons$details(final Map<String, String> details, final Object name, final Object value, final Operation<Object> original) {
        // Assigned on every put, not only the first. The put itself still runs through the
        // original with the same key and value.
        bons$details = details;
        return original.call(details, name, value);
    }

    /**
     * The target uses a wildcard name with the (String, Runnable)V descriptor, so a call to any
     * SystemReport method of that shape, from any method here, is wrapped.
     */
    @WrapOperation(
            method = "*",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/SystemReport;*(Ljava/lang/String;Ljava/lang/Runnable;)V")
    )
    private void bons$group(final SystemReport report, final String group, final Runnable body, final Operation<Void> original) {
        // The group body is handed over rather than run here, so it runs only if HardwareLines
        // runs it, directly or through the original call.
        HardwareLines.group(report, bons$details, group, body, original);
    }
}
