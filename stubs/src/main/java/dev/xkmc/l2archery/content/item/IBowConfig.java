// Stand-in for L2 Archery's dev.xkmc.l2archery.content.item.IBowConfig, written from this mod's calls.
package dev.xkmc.l2archery.content.item;

import java.util.List;

import dev.xkmc.l2archery.content.feature.core.PotionArrowFeature;
import net.minecraft.network.chat.Component;

public interface IBowConfig {
    int fov_time();

    float fov();

    float speed();

    int pull_time();

    PotionArrowFeature getEffects();

    float damage();

    int punch();

    void addStatTooltip(List<Component> tooltip);
}
