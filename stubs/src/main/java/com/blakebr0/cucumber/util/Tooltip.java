// Stand-in for Cucumber's com.blakebr0.cucumber.util.Tooltip, written from this mod's calls.
package com.blakebr0.cucumber.util;

import net.minecraft.network.chat.Component;

public class Tooltip {
    public Component build() {
        return new Component() {
        };
    }
}
