// Stand-in for Photon's com.lowdragmc.photon.client.fx.BlockEffect, written from this mod's calls.
package com.lowdragmc.photon.client.fx;

public class BlockEffect {
}
