// Stand-in for Zeta's org.violetmoon.zeta.util.handler.StructureBlockReplacementHandler, written from this mod's calls.
package org.violetmoon.zeta.util.handler;

public class StructureBlockReplacementHandler {
    public interface StructureFunction {
    }
}
