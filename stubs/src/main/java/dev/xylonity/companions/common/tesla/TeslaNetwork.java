// Stand-in for Companions' dev.xylonity.companions.common.tesla.TeslaNetwork, written from this mod's calls.
package dev.xylonity.companions.common.tesla;

public class TeslaNetwork {
}
