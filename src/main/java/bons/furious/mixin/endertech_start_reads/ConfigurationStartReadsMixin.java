/*
 * Routes a Configuration's load through StartReads. The whole load call is wrapped, and inside it
 * the mkdirs, exists and canRead checks and the FileInputStream construction are each handed, with
 * their original Operation, to a matching StartReads method. After save, StartReads is told about
 * the file from a finally block, so it hears of the write even when saving throws. The shadowed
 * file field is the state both method wrappers read.
 */
package bons.furious.mixin.endertech_start_reads;

import bons.furious.patch.endertech_start_reads.StartReads;

import com.endertech.minecraft.forge.configs.Configuration;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.io.File;
import java.io.FileInputStream;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

/**
 * {@code Configuration.load()} and its filesystem touches ({@code mkdirs},
 * {@code exists}, {@code canRead} and opening the input stream) are routed
 * through {@link StartReads}; after {@code save()} StartReads is told the file
 * was written.
 *
 * @see StartReads
 */
@Mixin(
    value = Configuration.class,
    remap = false
)
public abstract class ConfigurationStartReadsMixin {

    /** The config's file handle. */
    @Shadow
    File file;

    @WrapMethod(method = "load")
    private void bons$startRead(final Operation<Void> original) {
        StartReads.load(this.file, original);
    }

    /**
     * With require = 1 and allow = 1, mixin application fails unless load holds exactly one mkdirs
     * call. The same holds for exists, canRead and the stream constructor below.
     */
    @WrapOperation(
        method = "load",
        at = @At(value = "INVOKE", target = "Ljava/io/File;mkdirs()Z"),
        require = 1,
        allow = 1
    )
    private boolean bons$startMkdirs(
        final File file,
        final Operation<Boolean> original
    ) {
        return StartReads.mkdirs(file, original);
    }

    @WrapOperation(
        method = "load",
        at = @At(value = "INVOKE", target = "Ljava/io/File;exists()Z"),
        require = 1,
        allow = 1
    )
    private boolean bons$startExists(
        final File file,
        final Operation<Boolean> original
    ) {
        return StartReads.exists(file, original);
    }

    @WrapOperation(
        method = "load",
        at = @At(value = "INVOKE", target = "Ljava/io/File;canRead()Z"),
        require = 1,
        allow = 1
    )
    private boolean bons$startCanRead(
        final File file,
        final Operation<Boolean> original
    ) {
        return StartReads.canRead(file, original);
    }

    /**
     * A NEW injection point wraps the constructor call itself, so StartReads, not load, decides
     * how the FileInputStream is obtained.
     */
    @WrapOperation(
        method = "load",
        at = @At(
            value = "NEW",
            target = "(Ljava/io/File;)Ljava/io/FileInputStream;"
        ),
        require = 1,
        allow = 1
    )
    private FileInputStream bons$startOpen(
        final File file,
        final Operation<FileInputStream> original
    ) {
        return StartReads.open(file, original);
    }

    @WrapMethod(method = "save()V")
    private void bons$startSaved(final Operation<Void> original) {
        // Notified in finally, so a save that throws still reports the file to StartReads.
        try {
            original.call();
        } finally {
            StartReads.saved(this.file);
        }
    }
}
