// Stand-in for Iris' net.irisshaders.iris.gl.GLDebug, written from this mod's calls.
// Debug groups are rendering work: nothing is pushed or popped here.
package net.irisshaders.iris.gl;

public class GLDebug {
    public static void pushGroup(int id, String name) {
    }

    public static void popGroup() {
    }
}
