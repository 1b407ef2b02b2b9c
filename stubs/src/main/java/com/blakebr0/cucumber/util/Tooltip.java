// Stand-in for Cucumber's com.blakebr0.cucumber.util.Tooltip, written from this mod's calls.
package com.blakebr0.cucumber.util;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

public class Tooltip {
    public Component build() {
        // This stub always builds an empty component, unlike Cucumber, which builds one from the
        // tooltip's text.
        return new Component() {
            @Override
            public ComponentContents m_214077_() {
                return ComponentContents.f_237124_;
            }

            @Override
            public List<Component> m_7360_() {
                return List.of();
            }
        };
    }
}
