// Stand-in for Titanium's com.hrznstudio.titanium.component.inventory.SidedInventoryComponent, written from this mod's calls.
package com.hrznstudio.titanium.component.inventory;

public class SidedInventoryComponent {
}
