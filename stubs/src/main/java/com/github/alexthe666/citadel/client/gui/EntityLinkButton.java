// Stand-in for Citadel's com.github.alexthe666.citadel.client.gui.EntityLinkButton, written from this mod's calls.
package com.github.alexthe666.citadel.client.gui;

import java.util.HashMap;
import java.util.Map;

public class EntityLinkButton {
    /** The entities the link buttons rendered. */
    public static final Map<Object, Object> renderedEntites = new HashMap<>();
}
