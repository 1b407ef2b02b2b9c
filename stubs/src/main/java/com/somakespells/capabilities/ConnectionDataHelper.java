// Stand-in for Somake Spells's com.somakespells.capabilities.ConnectionDataHelper, written from this mod's calls.
package com.somakespells.capabilities;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

public final class ConnectionDataHelper {
    private ConnectionDataHelper() {
    }

    /** An entity's queue of connection transfers. */
    public static final class TransferQueueData {
        private int pending;

        public boolean hasPendingTransfers() {
            return pending > 0;
        }
    }

    /** An entity's connection link. */
    public static final class LinkData {
        private Object link;

        public boolean hasLink() {
            return link != null;
        }
    }

    /** A player's cast waiting for its target. */
    public static final class PendingCastData {
        private Object target;

        public boolean hasPendingTarget() {
            return target != null;
        }
    }

    public static TransferQueueData getTransferQueueData(LivingEntity entity) {
        return new TransferQueueData();
    }

    public static LinkData getLinkData(LivingEntity entity) {
        return new LinkData();
    }

    public static PendingCastData getPendingCastData(ServerPlayer player) {
        return new PendingCastData();
    }
}
