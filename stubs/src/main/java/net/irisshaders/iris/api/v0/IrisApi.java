// Stand-in for Iris' net.irisshaders.iris.api.v0.IrisApi, written from this mod's calls.
package net.irisshaders.iris.api.v0;

public interface IrisApi {
    static IrisApi getInstance() {
        return State.INSTANCE;
    }

    boolean isRenderingShadowPass();

    boolean isShaderPackInUse();

    /** The stand-in's answers: what the running Oculus reports. */
    final class State implements IrisApi {
        static final State INSTANCE = new State();
        public static volatile boolean shadowPass;
        public static volatile boolean packInUse;

        @Override
        public boolean isRenderingShadowPass() {
            return shadowPass;
        }

        @Override
        public boolean isShaderPackInUse() {
            return packInUse;
        }
    }
}
