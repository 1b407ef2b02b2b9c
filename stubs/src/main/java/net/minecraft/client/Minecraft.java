// Stand-in for Minecraft's net.minecraft.client.Minecraft, written from this mod's calls.
package net.minecraft.client;

import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.util.thread.ReentrantBlockableEventLoop;
import net.minecraft.client.renderer.GameRenderer;
import com.mojang.blaze3d.platform.Window;
import net.minecraft.world.entity.Entity;

public class Minecraft extends ReentrantBlockableEventLoop<Runnable> {
    private static Minecraft instance;

    /** level */
    public ClientLevel f_91073_;
    /** player */
    public LocalPlayer f_91074_;
    /** screen */
    public Screen f_91080_;
    /** gameMode */
    public MultiPlayerGameMode f_91072_;
    private Overlay overlay;
    private ProfilerFiller profiler = new ProfilerFiller() {
        @Override
        public void m_6180_(String name) {
        }

        @Override
        public void m_7238_() {
        }
    };

    public Minecraft() {
        instance = this;
    }

    /** tick: one client tick (the game's tick work is not modelled here). */
    public void m_91398_() {
    }

    /** getInstance */
    public static Minecraft m_91087_() {
        return instance;
    }

    /** getOverlay */
    public Overlay m_91265_() {
        // Always null, since nothing here sets the overlay, whereas Minecraft returns its loading
        // overlay while one shows.
        return overlay;
    }

    /** getProfiler */
    public ProfilerFiller m_91307_() {
        return profiler;
    }

    @Override
    protected Runnable m_6681_(Runnable runnable) {
        return runnable;
    }

    /** options */
    public Options f_91066_ = new Options();
    /** gameRenderer */
    public GameRenderer f_91063_;

    /** cameraEntity */
    private Entity cameraEntity;

    private Window window;

    /** Stand-in only: a client with the given window. */
    public Minecraft(Window window) {
        this();
        this.window = window;
    }

    /** getCameraEntity */
    public Entity m_91288_() {
        // Always null, as nothing here assigns the field, whereas Minecraft gives the entity the
        // view follows.
        return cameraEntity;
    }

    /** getWindow */
    public Window m_91268_() {
        return window;
    }

    /** crosshairPickEntity */
    public net.minecraft.world.entity.Entity f_91076_;

    /** singleplayerServer */
    private net.minecraft.client.server.IntegratedServer singleplayerServer;

    /** connection */
    private net.minecraft.client.multiplayer.ClientPacketListener connection;

    /** getSingleplayerServer: null unless an integrated server runs */
    public net.minecraft.client.server.IntegratedServer m_91092_() {
        // Always null here, as is the connection below, because nothing assigns either field.
        return singleplayerServer;
    }

    /** getConnection: null when not connected */
    public net.minecraft.client.multiplayer.ClientPacketListener m_91403_() {
        return connection;
    }
}
