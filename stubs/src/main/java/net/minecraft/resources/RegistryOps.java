// Stand-in for Minecraft's net.minecraft.resources.RegistryOps, written from this mod's calls.
package net.minecraft.resources;

import com.mojang.serialization.DynamicOps;

import java.util.Map;
import java.util.Optional;

import net.minecraft.core.HolderOwner;
import net.minecraft.core.Registry;

public class RegistryOps<T> extends DelegatingOps<T> {
    private final Map<ResourceKey<?>, HolderOwner<?>> owners;

    /** Ops over {@code delegate} that know the owner of each registry in {@code owners}. */
    public RegistryOps(DynamicOps<T> delegate, Map<ResourceKey<?>, HolderOwner<?>> owners) {
        super(delegate);
        this.owners = owners;
    }

    /** owner */
    @SuppressWarnings("unchecked")
    public <E> Optional<HolderOwner<E>> m_255056_(ResourceKey<? extends Registry<? extends E>> registry) {
        return Optional.ofNullable((HolderOwner<E>) owners.get(registry));
    }
}
