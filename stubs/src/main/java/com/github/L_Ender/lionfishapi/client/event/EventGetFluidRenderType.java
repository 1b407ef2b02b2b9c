// Stand-in for L_Ender's lionfishapi's com.github.L_Ender.lionfishapi.client.event.EventGetFluidRenderType, written from this mod's calls.
package com.github.L_Ender.lionfishapi.client.event;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.level.material.FluidState;
import net.minecraftforge.eventbus.api.Event;

public class EventGetFluidRenderType extends Event {
    private final FluidState fluidState;
    private final RenderType renderType;

    public EventGetFluidRenderType(FluidState fluidState, RenderType renderType) {
        this.fluidState = fluidState;
        this.renderType = renderType;
    }

    public RenderType getRenderType() {
        return renderType;
    }
}
