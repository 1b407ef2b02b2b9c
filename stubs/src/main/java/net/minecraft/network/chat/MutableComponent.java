// Stand-in for Minecraft's net.minecraft.network.chat.MutableComponent, written from this mod's calls.
package net.minecraft.network.chat;

import java.util.List;

public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings;
    private final Style style;

    public MutableComponent(ComponentContents contents, List<Component> siblings, Style style) {
        this.contents = contents;
        this.siblings = siblings;
        this.style = style;
    }

    @Override
    public ComponentContents m_214077_() {
        return contents;
    }

    @Override
    public List<Component> m_7360_() {
        return siblings;
    }

    MutableComponent(ComponentContents contents) {
        this(contents, new java.util.ArrayList<>(), Style.f_131099_);
    }
}
