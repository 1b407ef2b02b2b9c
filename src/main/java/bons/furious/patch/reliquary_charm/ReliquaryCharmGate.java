/*
 * Answers, per living entity, whether its type is missing from the registered charm names, and
 * memoizes that answer on the EntityType. charmsChanged must run before noCharm can answer
 * anything but false, since names stays null until then. Each later call replaces the names and
 * bumps version, which makes every memo out of date at once.
 */
package bons.furious.patch.reliquary_charm;

import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import reliquary.items.MobCharmDefinition;

/**
 * Lets Reliquary's mob-charm living-tick handler return at once for entity types no charm definition names
 * (MobCharmItemTypeGateMixin). The answer is kept per EntityType (CharmTypeMemo) for the registry version it was
 * made with; every charm registration (MobCharmRegistryVersionMixin) starts a new version.
 */
public final class ReliquaryCharmGate {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** On unless -Dbons_and_furious.reliquaryCharmTypeGate=false is set. */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.reliquaryCharmTypeGate", "true"));

    /** The entity names charm definitions are registered for; null until the registry has reported. */
    private static volatile Set<String> names;
    /** Starts at 1, so a memo of 0 (never stored) matches no version. */
    private static volatile int version = 1;

    private static volatile boolean announced;

    private ReliquaryCharmGate() {}

    /** Whether no charm definition covers the entity's type. */
    public static boolean noCharm(LivingEntity entity) {
        Set<String> known = names;
        // False means the handler runs, so a disabled gate, a registry that has not reported yet
        // or a null entity changes nothing.
        if (!enabled || known == null || entity == null) return false;
        EntityType<?> type = entity.m_6095_();
        int current = version;
        // Memo: the version in the high bits, the answer in the lowest bit.
        if (type instanceof CharmTypeMemo memo && memo.bons$charmMemo() >>> 1 == current) {
            return (memo.bons$charmMemo() & 1) != 0;
        }
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
        // A type with no registry key is never gated.
        boolean none = id != null && !known.contains(id.toString());
        if (type instanceof CharmTypeMemo memo) memo.bons$charmMemo(current << 1 | (none ? 1 : 0));
        if (none && !announced) {
            announced = true;
            LOGGER.info("Bons and Furious: reliquary_charm_type_gate applies (Reliquary's mob charm tick returns at once for entity types without a charm)");
        }
        return none;
    }

    /** A charm definition was registered: the names are read again and every memo is out of date. */
    public static synchronized void charmsChanged(Map<String, MobCharmDefinition> definitions) {
        names = Set.copyOf(definitions.keySet());
        version++;
    }
}
