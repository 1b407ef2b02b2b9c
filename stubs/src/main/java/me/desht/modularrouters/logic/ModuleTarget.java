// Stand-in for Modular Routers' me.desht.modularrouters.logic.ModuleTarget, written from this mod's calls.
package me.desht.modularrouters.logic;

import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;

public class ModuleTarget {
    /** The item handler found at the target last time; empty until looked up. */
    private LazyOptional<IItemHandler> cachedItemCap = LazyOptional.empty();
}
