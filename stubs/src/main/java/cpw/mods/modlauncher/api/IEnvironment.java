// Stand-in for ModLauncher's cpw.mods.modlauncher.api.IEnvironment, written from this mod's calls.
package cpw.mods.modlauncher.api;

import java.util.Optional;
import java.util.function.Supplier;

public interface IEnvironment {
    <T> Optional<T> getProperty(Key<T> key);

    /** A typed property name. */
    final class Key<T> {
    }

    final class Keys {
        private static final Key<ITransformerAuditTrail> TRAIL = new Key<>();
        public static final Supplier<Key<ITransformerAuditTrail>> AUDITTRAIL = () -> TRAIL;

        private Keys() {
        }
    }
}
