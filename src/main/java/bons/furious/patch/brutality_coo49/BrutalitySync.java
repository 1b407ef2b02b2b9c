package bons.furious.patch.brutality_coo49;

import bons.furious.mixin.brutality_coo49.BrutalityCoo49ChunkMapAccessor;
import bons.furious.mixin.brutality_coo49.BrutalityCoo49TrackedEntityAccessor;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.goo.brutality.network.ClientboundSyncCapabilitiesPacket;
import net.goo.brutality.network.PacketHandler;
import net.goo.brutality.registry.BrutalityModMobEffects;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerPlayerConnection;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.simple.SimpleChannel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Gates Brutality's capability sync to the players whose clients hold the entity, and builds the
 * packet only for Brutality's own four effects. Both gates are switched by system properties.
 */
public final class BrutalitySync {
  public static final String KEY_SCOPE = "brutality_effect_sync_tracking_scope";
  public static final String KEY_OWN = "brutality_effect_sync_own_effects_only";

  private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

  public static volatile boolean scopeEnabled =
      !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.brutalityEffectSyncTrackingScope", "true"));

  public static volatile boolean ownEnabled =
      !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.brutalityEffectSyncOwnEffectsOnly", "true"));

  /** Brutality's NETWORK_CHANNEL, null when the reflection cannot reach it. */
  private static volatile SimpleChannel channel;
  /**
   * Set after the first lookup whether or not it succeeded, so the reflection is tried only once.
   */
  private static volatile boolean channelLooked;

  private static volatile boolean scopeAnnounced;
  private static volatile boolean ownAnnounced;

  private BrutalitySync() {}

  /** True for Brutality's own four effects. */
  public static boolean ownEffect(MobEffect effect) {
    // Compared by identity with the registered effect objects.
    return effect == BrutalityModMobEffects.MIRACLE_BLIGHT.get()
        || effect == BrutalityModMobEffects.ENRAGED.get()
        || effect == BrutalityModMobEffects.THE_VOID.get()
        || effect == BrutalityModMobEffects.LIGHT_BOUND.get();
  }

  /** Null (no packet) when the effect is not one of Brutality's own. */
  public static ClientboundSyncCapabilitiesPacket ownBuild(int effectId, Entity entity,
      Operation<ClientboundSyncCapabilitiesPacket> create, MobEffect effect) {
    if (!ownEnabled || ownEffect(effect)) {
      return create.call(effectId, entity);
    }
    if (!ownAnnounced) {
      ownAnnounced = true;
      LOGGER.info("Bons and Furious: {} applies (Brutality syncs its capabilities to clients"
          + " for its own four effects only)", KEY_OWN);
    }
    // A null here must go to sendBuilt, which drops it instead of sending.
    return null;
  }

  /** Sends only a built packet; a null packet is skipped. */
  public static void sendBuilt(Object packet,
      Operation<Void> send) {
    if (packet != null) {
      send.call(packet);
    }
  }

  /** Null skips the construction when no player's client holds the entity. */
  public static ClientboundSyncCapabilitiesPacket scopeBuild(int effectId, Entity entity,
      Operation<ClientboundSyncCapabilitiesPacket> create) {
    // Every condition must hold to skip. Without the channel scopeSend falls back to the original
    // send, so the packet is built then even with no recipients.
    if (scopeEnabled && entity != null
        && entity.m_9236_() instanceof ServerLevel level
        && level.m_7654_().m_18695_() && channel() != null
        && recipients(level, entity).isEmpty()) {
      announceScope();
      return null;
    }
    return create.call(effectId, entity);
  }

  /** Sends the packet to the entity's recipients only, or falls back to the original send. */
  public static void scopeSend(Object packet, Operation<Void> send,
      Entity entity) {
    // Null comes from either gate's build and is never sent.
    if (packet == null) {
      return;
    }
    if (scopeEnabled && entity != null
        && entity.m_9236_() instanceof ServerLevel level && level.m_7654_().m_18695_()
        && channel() != null) {
      List<ServerPlayerConnection> recipients = recipients(level, entity);
      // With no recipients nothing is sent, and the original send is still left out.
      if (!recipients.isEmpty()) {
        // Converted once; the same vanilla packet goes to every recipient.
        Packet<?> vanilla = channel().toVanillaPacket(packet, NetworkDirection.PLAY_TO_CLIENT);
        for (ServerPlayerConnection recipient : recipients) {
          recipient.m_9829_(vanilla);
        }
      }
      announceScope();
      return;
    }
    send.call(packet);
  }

  /**
   * The online players whose clients currently hold the entity, plus the entity's own connection
   * when it is an online player.
   */
  public static List<ServerPlayerConnection> recipients(ServerLevel level, Entity entity) {
    PlayerList players = level.m_7654_().m_6846_();
    List<ServerPlayerConnection> out = new ArrayList<>(4);
    ChunkMap chunkMap = level.m_7726_().f_8325_;
    Object tracking =
        ((BrutalityCoo49ChunkMapAccessor) chunkMap).bons$brutalityCoo49EntityMap().get(entity.m_19879_());
    if (tracking != null) {
      for (ServerPlayerConnection seer :
          ((BrutalityCoo49TrackedEntityAccessor) tracking).bons$brutalityCoo49SeenBy()) {
        ServerPlayer player = seer.m_142253_();
        // Only connections whose player is the very object the player list returns for its
        // m_20148_() key are kept.
        if (player != null && players.m_11259_(player.m_20148_()) == player) {
          out.add(seer);
        }
      }
    }
    // A player entity also gets its own connection, under the same player list check.
    if (entity instanceof ServerPlayer player && player.f_8906_ != null
        && players.m_11259_(player.m_20148_()) == player) {
      out.add(player.f_8906_);
    }
    return out;
  }

  /** Lazy, one-time reflective read of Brutality's NETWORK_CHANNEL; null when it is out of reach. */
  static SimpleChannel channel() {
    if (!channelLooked) {
      synchronized (BrutalitySync.class) {
        // Checked again under the lock so two racing callers look the field up once.
        if (!channelLooked) {
          try {
            Field field = PacketHandler.class.getDeclaredField("NETWORK_CHANNEL");
            field.setAccessible(true);
            // Written before channelLooked, so a thread that sees channelLooked set also sees this
            // value.
            channel = (SimpleChannel) field.get(null);
          } catch (Throwable throwable) {
            LOGGER.warn("Bons and Furious: {} cannot reach Brutality's network channel ({}); "
                + "capability syncs go to every player as shipped",
                KEY_SCOPE, throwable.toString());
          }
          channelLooked = true;
        }
      }
    }
    return channel;
  }

  private static void announceScope() {
    if (!scopeAnnounced) {
      scopeAnnounced = true;
      LOGGER.info("Bons and Furious: {} applies (Brutality's capability syncs go to the players"
          + " whose clients hold the entity)", KEY_SCOPE);
    }
  }
}
