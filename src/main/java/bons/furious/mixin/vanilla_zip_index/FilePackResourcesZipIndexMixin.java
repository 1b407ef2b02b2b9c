package bons.furious.mixin.vanilla_zip_index;

import bons.furious.patch.vanilla_zip_index.ZipListings;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.minecraft.server.packs.FilePackResources;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Feeds the vanilla ZIP listing scan from a per-pack index (see {@link ZipListings}).
 */
@Mixin(value = FilePackResources.class, remap = false, priority = 1500)
public abstract class FilePackResourcesZipIndexMixin implements ZipListings.Holder {

    // Per-pack index; volatile so it is visible across threads.
    @Unique
    private volatile ZipListings.Index bons$zipIndex;

    // Identity-unique per instance.
    @Unique
    private final Object bons$zipIndexLock = new Object();

    @Override
    public ZipListings.Index bons$zipIndex() {
        return bons$zipIndex;
    }

    /**
     * Volatile write, so an index set on one thread is seen by the reader above.
     */
    @Override
    public void bons$zipIndex(final ZipListings.Index index) {
        bons$zipIndex = index;
    }

    /**
     * A dedicated per-pack monitor, separate from the pack instance, handed to ZipListings.
     */
    @Override
    public Object bons$zipIndexLock() {
        return bons$zipIndexLock;
    }

    // require=0: if the call site is not found, the vanilla scan is left as is.
    @WrapOperation(method = "m_8031_", require = 0, at = @At(value = "INVOKE", target = "Ljava/util/zip/ZipFile;entries()Ljava/util/Enumeration;"))
    private Enumeration<? extends ZipEntry> bons$indexedEntries(final ZipFile zipFile,
            final Operation<Enumeration<? extends ZipEntry>> original, final PackType packType,
            final String namespace, final String path, final PackResources.ResourceOutput resourceOutput) {
        // The captured pack type, namespace and path go along with the unwrapped entries() call.
        return ZipListings.entries(this, zipFile, packType, namespace, path, original);
    }
}
