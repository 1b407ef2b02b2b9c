// Stand-in for Photon's com.lowdragmc.photon.client.gameobject.particle.TileParticle, written from this mod's calls.
package com.lowdragmc.photon.client.gameobject.particle;

public class TileParticle {
}
