// Stand-in for Better Combat's net.bettercombat.logic.WeaponRegistry, written from this mod's calls.
package net.bettercombat.logic;

public class WeaponRegistry {
}
