// Stand-in for Better Combat's net.bettercombat.api.WeaponAttributes, written from this mod's calls.
package net.bettercombat.api;

public class WeaponAttributes {
}
