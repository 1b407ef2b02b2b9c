// Stand-in for Cucumber's com.blakebr0.cucumber.helper.TileEntityHelper, written from this mod's calls.
package com.blakebr0.cucumber.helper;

public class TileEntityHelper {
}
