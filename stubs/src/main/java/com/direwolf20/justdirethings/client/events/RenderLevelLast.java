// Stand-in for Just Dire Things' com.direwolf20.justdirethings.client.events.RenderLevelLast, written from this mod's calls.
package com.direwolf20.justdirethings.client.events;

public class RenderLevelLast {
}
