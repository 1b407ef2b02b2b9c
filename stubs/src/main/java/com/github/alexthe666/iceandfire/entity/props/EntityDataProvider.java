// Stand-in for Ice and Fire's com.github.alexthe666.iceandfire.entity.props.EntityDataProvider, written from this mod's calls.
package com.github.alexthe666.iceandfire.entity.props;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraftforge.common.util.LazyOptional;

public class EntityDataProvider {
    /** The entity data answered per entity id, one cache per side. */
    public static final Map<Integer, LazyOptional<EntityData>> SERVER_CACHE = new ConcurrentHashMap<>();
    public static final Map<Integer, LazyOptional<EntityData>> CLIENT_CACHE = new ConcurrentHashMap<>();
}
