// Stand-in for Oculus's net.irisshaders.batchedentityrendering.impl.TransparencyType, written from this mod's calls.
package net.irisshaders.batchedentityrendering.impl;

public enum TransparencyType {
    OPAQUE,
    GENERAL_TRANSPARENT
}
