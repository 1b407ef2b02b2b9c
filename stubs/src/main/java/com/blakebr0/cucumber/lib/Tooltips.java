// Stand-in for Cucumber's com.blakebr0.cucumber.lib.Tooltips, written from this mod's calls.
package com.blakebr0.cucumber.lib;

import com.blakebr0.cucumber.util.Tooltip;

public class Tooltips {
    public static final Tooltip HOLD_CTRL_FOR_TAGS = new Tooltip();
}
