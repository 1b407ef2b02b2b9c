// Stand-in for Forge's net.minecraftforge.common.capabilities.Capability, written from this mod's calls.
package net.minecraftforge.common.capabilities;

public final class Capability<T> {
    private final String name;

    public Capability(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
