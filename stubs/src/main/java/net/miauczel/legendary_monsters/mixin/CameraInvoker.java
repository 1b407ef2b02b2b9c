// Stand-in for Legendary Monsters' net.miauczel.legendary_monsters.mixin.CameraInvoker, written from this mod's calls.
package net.miauczel.legendary_monsters.mixin;

public interface CameraInvoker {
    double legendaryMonsters$invokeGetMaxZoom(double distance);
}
