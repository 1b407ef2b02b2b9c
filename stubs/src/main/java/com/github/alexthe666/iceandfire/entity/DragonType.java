// Stand-in for Ice and Fire's com.github.alexthe666.iceandfire.entity.DragonType, written from this mod's calls.
package com.github.alexthe666.iceandfire.entity;

public class DragonType {
    private final String name;

    public DragonType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
