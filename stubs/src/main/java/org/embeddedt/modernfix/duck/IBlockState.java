// Stand-in for ModernFix's org.embeddedt.modernfix.duck.IBlockState, written from this mod's calls.
package org.embeddedt.modernfix.duck;

public interface IBlockState {
    boolean isCacheInvalid();
}
