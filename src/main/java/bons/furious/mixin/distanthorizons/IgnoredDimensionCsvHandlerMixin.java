package bons.furious.mixin.distanthorizons;

import com.seibel.distanthorizons.core.config.eventHandlers.IgnoredDimensionCsvHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Shadow;

/**
 * Matches the part of a dimension name after its first {@code '@'} case-insensitively against
 * the ignored dimension names, without allocating substrings.
 */
@Mixin(value = IgnoredDimensionCsvHandler.class, remap = false)
public abstract class IgnoredDimensionCsvHandlerMixin {
    @Shadow private String[] dimensionNames;

    @Overwrite
    public boolean dimensionNameShouldBeIgnored(final String dimensionName) {
        // A null or empty list ignores no dimension.
        if (dimensionNames == null || dimensionNames.length == 0) {
            return false;
        }

        // Whole name when there is no '@'; otherwise the part after the first '@'
        final int namespaceEnd = 1 + dimensionName.indexOf('@');
        // indexOf returns -1 when there is no '@', so matching starts at 0. For "ab@nether" the
        // start is 3 and the length is 6.
        final int namespaceLen = dimensionName.length() - namespaceEnd;

        for (int i = 0; i < dimensionNames.length; ++i) {
            final String str = dimensionNames[i];
            // Lengths must be equal first, so regionMatches compares whole names rather than
            // prefixes. Null entries are skipped.
            if (str != null && str.length() == namespaceLen && dimensionName.regionMatches(
                true,
                namespaceEnd,
                str,
                0,
                namespaceLen
            )) {
                return true;
            }
        }

        return false;
    }
}
