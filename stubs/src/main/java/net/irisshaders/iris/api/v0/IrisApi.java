// Stand-in for Iris' net.irisshaders.iris.api.v0.IrisApi, written from this mod's calls.
package net.irisshaders.iris.api.v0;

public class IrisApi {
    private static final IrisApi INSTANCE = new IrisApi();

    private boolean shaderPackInUse;

    public static IrisApi getInstance() {
        return INSTANCE;
    }

    public boolean isShaderPackInUse() {
        return shaderPackInUse;
    }
}
