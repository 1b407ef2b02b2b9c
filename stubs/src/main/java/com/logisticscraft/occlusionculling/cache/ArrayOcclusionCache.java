// Stand-in for Entity Culling's com.logisticscraft.occlusionculling.cache.ArrayOcclusionCache, written from this mod's calls.
package com.logisticscraft.occlusionculling.cache;

public class ArrayOcclusionCache {
}
