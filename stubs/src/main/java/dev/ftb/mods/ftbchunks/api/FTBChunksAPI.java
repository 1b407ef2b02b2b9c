// Stand-in for FTB Chunks's dev.ftb.mods.ftbchunks.api.FTBChunksAPI, written from this mod's calls.
package dev.ftb.mods.ftbchunks.api;

public class FTBChunksAPI {
    private static final API INSTANCE = new API();

    public static API api() {
        return INSTANCE;
    }

    /** The API: the claim manager of the running server, none until one is loaded. */
    public static class API {
        private ClaimedChunkManager manager;

        public boolean isManagerLoaded() {
            return manager != null;
        }

        public ClaimedChunkManager getManager() {
            return manager;
        }

        /** Loads (or, with null, unloads) the server's claim manager. */
        public void setManager(ClaimedChunkManager manager) {
            this.manager = manager;
        }
    }
}
