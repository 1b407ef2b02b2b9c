/*
 * Reports whether a shader pack is active, and treats any failure to ask as yes, so the caller
 * takes its fallback path.
 */
package bons.furious.patch.lionfishapi_bulk_c49;

import net.irisshaders.iris.api.v0.IrisApi;

final class ShaderCheck {
    private ShaderCheck() {
    }

    static boolean shaderPackInUse() {
        try {
            return IrisApi.getInstance().isShaderPackInUse();
        } catch (Throwable t) {
            return true;
        }
    }
}
