package bons.furious.patch.forge_listener_guard;

/**
 * The twelve hooked Forge event sites, each with its id, its target method and its display name.
 */
public final class Sites {
    /**
     * Site ids are indices into METHODS, NAMES, HOOKED, FOREIGN and FOREIGN_BY; all must stay in
     * this order.
     */
    public static final int PRE_CLIENT_TICK   = 0;
    public static final int POST_CLIENT_TICK  = 1;
    public static final int PLAYER_PRE_TICK   = 2;
    public static final int PLAYER_POST_TICK  = 3;
    public static final int PRE_SERVER_TICK   = 4;
    public static final int POST_SERVER_TICK  = 5;
    public static final int PRE_LEVEL_TICK    = 6;
    public static final int POST_LEVEL_TICK   = 7;
    public static final int RENDER_TICK_START = 8;
    public static final int RENDER_TICK_END   = 9;
    /**
     * Its hooked method is the only one returning a value (Z); all others are void.
     */
    public static final int LIVING_TICK       = 10;
    public static final int RENDER_STAGE      = 11;
    /**
     * Sizes the per-site arrays; must equal the number of ids and of entries in METHODS and NAMES.
     */
    public static final int COUNT             = 12;

    // Internal names as they appear in bytecode.
    static final String EFF = "net/minecraftforge/event/ForgeEventFactory";
    /**
     * Internal names use slashes, as in bytecode owners.
     */
    static final String HOOKS = "net/minecraftforge/common/ForgeHooks";
    static final String HOOKS_CLIENT = "net/minecraftforge/client/ForgeHooksClient";

    // Index == site id above: owner, name and descriptor of each hooked method.
    static final String[][] METHODS = {
        {EFF, "onPreClientTick",    "()V"},
        {EFF, "onPostClientTick",   "()V"},
        {EFF, "onPlayerPreTick",    "(Lnet/minecraft/world/entity/player/Player;)V"},
        {EFF, "onPlayerPostTick",   "(Lnet/minecraft/world/entity/player/Player;)V"},
        {EFF, "onPreServerTick",    "(Ljava/util/function/BooleanSupplier;Lnet/minecraft/server/MinecraftServer;)V"},
        {EFF, "onPostServerTick",   "(Ljava/util/function/BooleanSupplier;Lnet/minecraft/server/MinecraftServer;)V"},
        {EFF, "onPreLevelTick",     "(Lnet/minecraft/world/level/Level;Ljava/util/function/BooleanSupplier;)V"},
        {EFF, "onPostLevelTick",    "(Lnet/minecraft/world/level/Level;Ljava/util/function/BooleanSupplier;)V"},
        {EFF, "onRenderTickStart",  "(F)V"},
        {EFF, "onRenderTickEnd",    "(F)V"},
        {HOOKS, "onLivingTick",     "(Lnet/minecraft/world/entity/LivingEntity;)Z"},
        {HOOKS_CLIENT, "dispatchRenderStage",
            "(Lnet/minecraftforge/client/event/RenderLevelStageEvent$Stage;"
                + "Lnet/minecraft/client/renderer/LevelRenderer;"
                + "Lcom/mojang/blaze3d/vertex/PoseStack;"
                + "Lorg/joml/Matrix4f;"
                + "I"
                + "Lnet/minecraft/client/Camera;"
                + "Lnet/minecraft/client/renderer/culling/Frustum;)V"},
    };

    /**
     * Same order as the ids: each tick site has START at the even id and END at the odd one after
     * it.
     */
    static final String[] NAMES = {
        "ClientTickEvent START", "ClientTickEvent END",
        "PlayerTickEvent START", "PlayerTickEvent END",
        "ServerTickEvent START", "ServerTickEvent END",
        "LevelTickEvent START", "LevelTickEvent END",
        "RenderTickEvent START", "RenderTickEvent END",
        "LivingTickEvent", "RenderLevelStageEvent",
    };

    /** Indexed by site id. */
    static final boolean[] HOOKED = new boolean[COUNT];

    /** Indexed by site id, like {@link #HOOKED}. */
    static final boolean[] FOREIGN = new boolean[COUNT];
    /**
     * Indexed by site id; entries are null until set.
     */
    static final String[] FOREIGN_BY = new String[COUNT];

    private Sites() {}
}
