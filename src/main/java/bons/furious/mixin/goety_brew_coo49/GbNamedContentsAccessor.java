package bons.furious.mixin.goety_brew_coo49;

import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the private contents list of {@code HolderSet.Named}.
 */
@Mixin(targets = "net.minecraft.core.HolderSet$Named", remap = false)
public interface GbNamedContentsAccessor {

    /**
     * With remap off, the field is named as it appears at run time.
     */
    @Accessor("f_205830_")
    List<?> bons$goetyBrewNamedContents();
}
