// Stand-in launcher: does the loader's part that Forge and Mixin do for this mod, and no more. It is not Forge.
// From the built mod jar it reads the manifest's MixinConfigs, loads each config and its plugin, reads each listed
// mixin's targets from its class file, asks the plugin (onLoad, shouldApplyMixin) and prints which mixins apply and
// which are withheld, for the loaded mods and the side given; then it constructs the @Mod class with a stand-in mod
// bus, binds the @Mod.EventBusSubscriber classes and posts the lifecycle events those listen to.
// The mod is its built jar, or a folder of its built classes and resources.
// Usage: Launcher <mod jar> <loaded mods: id or id@version, comma-separated> <CLIENT|DEDICATED_SERVER>
package stubs.launcher;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.LoadingModList;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;

public final class Launcher {
    private static final String MIXIN = "Lorg/spongepowered/asm/mixin/Mixin;";
    private static final String MOD = Type.getDescriptor(Mod.class);
    private static final String SUBSCRIBER = Type.getDescriptor(Mod.EventBusSubscriber.class);

    private final Path root;
    private final Dist side;
    private final PrintStream out;
    /** The mod bus handed to the @Mod class; the launcher's test reads what it bound. */
    public final IEventBus modBus = new EventBus();
    public Object mod;
    public final List<Class<?>> subscribers = new ArrayList<>();

    public Launcher(Path root, Dist side, PrintStream out) {
        this.root = root;
        this.side = side;
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.err.println("usage: Launcher <mod jar> <mods: id or id@version, comma-separated> <CLIENT|DEDICATED_SERVER>");
            System.exit(2);
        }
        try (FileSystem jar = FileSystems.newFileSystem(Path.of(args[0]))) {
            new Launcher(jar.getPath("/"), Dist.valueOf(args[2]), System.out).run(Arrays.asList(args[1].split(",")));
        }
    }

    public void run(List<String> mods) throws Exception {
        LoadingModList.standIn(mods);
        FMLEnvironment.dist = side;
        out.println("Loaded mods: " + String.join(", ", mods) + "; side " + side);
        Manifest manifest;
        try (InputStream in = Files.newInputStream(root.resolve("META-INF/MANIFEST.MF"))) {
            manifest = new Manifest(in);
        }
        String configs = manifest.getMainAttributes().getValue("MixinConfigs");
        for (String config : configs == null ? new String[0] : configs.split(",")) {
            if (!config.isBlank()) mixinConfig(config.trim());
        }
        start();
    }

    private void mixinConfig(String name) throws IOException {
        Path file = root.resolve(name);
        if (!Files.isRegularFile(file)) {
            out.println("Config " + name + ": missing from the mod");
            return;
        }
        JsonObject config;
        try (InputStream in = Files.newInputStream(file)) {
            config = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        String pkg = config.get("package").getAsString();
        String pluginName = config.has("plugin") ? config.get("plugin").getAsString() : null;
        out.println("Config " + name + " (package " + pkg + ", plugin " + pluginName + ")");
        IMixinConfigPlugin plugin = null;
        if (pluginName != null) {
            try {
                plugin = (IMixinConfigPlugin) Class.forName(pluginName).getConstructor().newInstance();
                plugin.onLoad(pkg);
            } catch (Throwable e) {
                out.println("  plugin failed, the config is withheld: " + e);
                return;
            }
        }
        List<String> names = new ArrayList<>(list(config, "mixins"));
        names.addAll(list(config, side == Dist.CLIENT ? "client" : "server"));
        Set<String> myTargets = new LinkedHashSet<>();
        List<String[]> pairs = new ArrayList<>();
        for (String mixin : names) {
            String mixinClass = pkg + "." + mixin;
            List<String> targets = targets(mixinClass);
            if (targets == null) {
                out.println("  missing  " + mixin);
                continue;
            }
            for (String target : targets) pairs.add(new String[] {target, mixinClass, mixin});
            myTargets.addAll(targets);
        }
        // The second set passed to acceptTargets is always empty here, while Mixin passes the
        // targets of the other loaded configs. The plugin's getMixins() is never asked for extra
        // mixins afterwards either, so mixins a plugin adds that way are neither listed nor
        // checked.
        if (plugin != null) plugin.acceptTargets(myTargets, Collections.emptySet());
        for (String[] pair : pairs) {
            boolean apply;
            try {
                // Only this yes-or-no question is put to the plugin; Mixin also calls preApply and
                // postApply around each mixin it applies.
                apply = plugin == null || plugin.shouldApplyMixin(pair[0], pair[1]);
            } catch (Throwable e) {
                out.println("  withheld " + pair[2] + " -> " + pair[0] + " (plugin failed: " + e + ")");
                continue;
            }
            out.println((apply ? "  applies  " : "  withheld ") + pair[2] + " -> " + pair[0]);
        }
    }

    private static List<String> list(JsonObject config, String key) {
        List<String> names = new ArrayList<>();
        JsonArray array = config.has(key) ? config.getAsJsonArray(key) : new JsonArray();
        for (JsonElement element : array) names.add(element.getAsString());
        return names;
    }

    /** The @Mixin targets of a mixin class, by binary name, or null when the class is not in the mod. */
    private List<String> targets(String mixinClass) throws IOException {
        ClassNode node = node(mixinClass.replace('.', '/') + ".class");
        if (node == null) return null;
        List<String> targets = new ArrayList<>();
        for (AnnotationNode annotation : annotations(node)) {
            if (!annotation.desc.equals(MIXIN) || annotation.values == null) continue;
            for (int i = 0; i < annotation.values.size(); i += 2) {
                Object key = annotation.values.get(i);
                if (!key.equals("value") && !key.equals("targets")) continue;
                for (Object target : (List<?>) annotation.values.get(i + 1)) {
                    targets.add(target instanceof Type type ? type.getClassName() : ((String) target).replace('/', '.'));
                }
            }
        }
        return targets;
    }

    private ClassNode node(String path) throws IOException {
        Path file = root.resolve(path);
        if (!Files.isRegularFile(file)) return null;
        try (InputStream in = Files.newInputStream(file)) {
            ClassNode node = new ClassNode();
            new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
            return node;
        }
    }

    private static List<AnnotationNode> annotations(ClassNode node) {
        List<AnnotationNode> all = new ArrayList<>();
        if (node.visibleAnnotations != null) all.addAll(node.visibleAnnotations);
        if (node.invisibleAnnotations != null) all.addAll(node.invisibleAnnotations);
        return all;
    }

    /** Constructs the @Mod class with the stand-in mod bus, binds the subscribers and posts what they listen to. */
    private void start() throws Exception {
        List<String> classes;
        try (Stream<Path> files = Files.walk(root)) {
            classes = files.map(f -> root.relativize(f).toString().replace('\\', '/'))
                    .filter(n -> n.endsWith(".class")).sorted().toList();
        }
        String modId = null;
        for (String path : classes) {
            ClassNode node = node(path);
            for (AnnotationNode annotation : annotations(node)) {
                if (annotation.desc.equals(MOD)) {
                    modId = (String) annotation.values.get(1);
                    Class<?> type = Class.forName(Type.getObjectType(node.name).getClassName());
                    mod = construct(type);
                    out.println("Mod " + modId + " constructed (" + type.getName() + ")");
                }
            }
        }
        if (mod == null) {
            out.println("No @Mod class in the mod");
            return;
        }
        Set<Class<?>> modBusEvents = new LinkedHashSet<>();
        for (String path : classes) {
            Class<?> subscriber = subscriber(node(path), modId);
            if (subscriber == null) continue;
            Mod.EventBusSubscriber info = subscriber.getAnnotation(Mod.EventBusSubscriber.class);
            boolean modBus = info.bus() == Mod.EventBusSubscriber.Bus.MOD;
            (modBus ? this.modBus : MinecraftForge.EVENT_BUS).register(subscriber);
            subscribers.add(subscriber);
            out.println("Bound " + subscriber.getName() + " to the " + info.bus() + " bus");
            if (!modBus) continue;
            for (Method method : subscriber.getDeclaredMethods()) {
                if (method.isAnnotationPresent(SubscribeEvent.class)) modBusEvents.add(method.getParameterTypes()[0]);
            }
        }
        // Only event types that some MOD-bus subscriber method takes are posted, each once, in the
        // order first met. Forge posts its lifecycle events in a fixed order whether anything
        // listens or not, so listeners that the @Mod constructor added to the mod bus for other
        // events never fire here.
        for (Class<?> event : modBusEvents) {
            Event instance;
            try {
                instance = (Event) event.getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                out.println("Not posted (needs the game to build it): " + event.getName());
                continue;
            }
            modBus.post(instance);
            out.println("Posted " + event.getName());
        }
    }

    private Object construct(Class<?> type) throws ReflectiveOperationException {
        for (Constructor<?> constructor : type.getConstructors()) {
            if (Arrays.equals(constructor.getParameterTypes(), new Class<?>[] {FMLJavaModLoadingContext.class})) {
                return constructor.newInstance(new FMLJavaModLoadingContext(modBus));
            }
        }
        return type.getConstructor().newInstance();
    }

    /** The class when it is an @Mod.EventBusSubscriber of this mod for this side, else null. */
    private Class<?> subscriber(ClassNode node, String modId) throws ClassNotFoundException {
        for (AnnotationNode annotation : annotations(node)) {
            if (!annotation.desc.equals(SUBSCRIBER)) continue;
            Class<?> type = Class.forName(Type.getObjectType(node.name).getClassName());
            Mod.EventBusSubscriber info = type.getAnnotation(Mod.EventBusSubscriber.class);
            Set<Dist> sides = new HashSet<>(Arrays.asList(info.value()));
            if ((info.modid().isEmpty() || info.modid().equals(modId)) && sides.contains(side)) return type;
        }
        return null;
    }
}
