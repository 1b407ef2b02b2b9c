// Stand-in for Xaero's World Map's xaero.map.graphics.TextureUploader, written from this mod's calls.
package xaero.map.graphics;

public class TextureUploader {
}
