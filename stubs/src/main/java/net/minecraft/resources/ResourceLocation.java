// Stand-in for Minecraft's net.minecraft.resources.ResourceLocation, written from this mod's calls.
package net.minecraft.resources;

public class ResourceLocation {
    private final String namespace;
    private final String path;

    public ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    /** "namespace:path", or "minecraft:path" when there is no colon. */
    public ResourceLocation(String location) {
        // No character is checked here, unlike Minecraft, which throws for an invalid namespace or
        // path; only tryParse checks.
        int colon = location.indexOf(':');
        this.namespace = colon >= 0 ? location.substring(0, colon) : "minecraft";
        this.path = colon >= 0 ? location.substring(colon + 1) : location;
    }

    /** isValidPath: every character passes validPathChar. */
    public static boolean m_135841_(String path) {
        for (int i = 0; i < path.length(); i++) {
            if (!m_135828_(path.charAt(i))) return false;
        }
        return true;
    }

    /** validPathChar: [a-z0-9_./-]. */
    public static boolean m_135828_(char c) {
        return c == '_' || c == '-' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '/' || c == '.';
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof ResourceLocation rl && namespace.equals(rl.namespace) && path.equals(rl.path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    /** getPath */
    public String m_135815_() {
        return path;
    }

    /** getNamespace */
    public String m_135827_() {
        return namespace;
    }

    /** tryParse: null when the namespace or path holds a character a location can't */
    public static ResourceLocation m_135820_(String location) {
        ResourceLocation parsed = new ResourceLocation(location);
        String ns = parsed.namespace;
        for (int i = 0; i < ns.length(); i++) {
            char c = ns.charAt(i);
            if (c == '/' || !m_135828_(c)) return null;
        }
        return m_135841_(parsed.path) ? parsed : null;
    }
}
