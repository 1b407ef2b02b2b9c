// Stand-in for Minecraft's net.minecraft.network.chat.MutableComponent, written from this mod's calls.
package net.minecraft.network.chat;

public class MutableComponent implements Component {
    private final ComponentContents contents;

    MutableComponent(ComponentContents contents) {
        this.contents = contents;
    }

    @Override
    public ComponentContents m_214077_() {
        return contents;
    }
}
