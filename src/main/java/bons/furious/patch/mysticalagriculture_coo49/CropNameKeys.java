package bons.furious.patch.mysticalagriculture_coo49;

import com.blakebr0.mysticalagriculture.api.crop.Crop;

import org.apache.logging.log4j.LogManager;

/**
 * mysticalagriculture_crop_name_key_memo: a crop's name key is formatted from
 * "crop.%s.%s" with its mod id and id. A {@link ClassValue} tells whether a crop
 * class keeps {@link Crop}'s own id getters, so that its key can be formatted once.
 */
public final class CropNameKeys {

    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.mysticalagricultureCropNameKeyMemo", "true"));

    /** A distinct marker for a crop class with its own id getters. */
    public static final String NOT_PLAIN = new String("(a crop class with its own id getters)");

    private static volatile boolean announced;

    /** The format that {@link #format} folds inline. */
    static final String FORMAT = "crop.%s.%s";

    /**
     * ClassValue runs computeValue once per class and keeps the answer, so the reflection is not
     * repeated for every crop.
     */
    private static final ClassValue<Boolean> PLAIN = new ClassValue<>() {
        @Override
        protected Boolean computeValue(Class<?> type) {
            try {
                // getMethod also sees inherited public methods, so Crop as the declaring class
                // means no subclass overrides that getter. All three getters must pass.
                return type.getMethod("getId").getDeclaringClass() == Crop.class
                        && type.getMethod("getName").getDeclaringClass() == Crop.class
                        && type.getMethod("getModId").getDeclaringClass() == Crop.class;
            } catch (Throwable t) {
                // A class whose getters cannot be looked up counts as not plain, so its key is not
                // kept.
                return Boolean.FALSE;
            }
        }
    };

    private CropNameKeys() {}

    /** A class is plain when none of its id getters is overridden. */
    public static boolean plain(Class<?> cropClass) {
        return PLAIN.get(cropClass);
    }

    /**
     * Folds the crop key format inline when both arguments are strings or null,
     * which gives the same text as String.format; anything else goes to
     * String.format itself.
     */
    public static String format(String fmt, Object[] args) {
        if (args != null && args.length == 2 && FORMAT.equals(fmt)) {
            Object modId = args[0];
            Object id = args[1];
            // Concatenation writes null as "null" just as %s does, so ("modid", null) gives
            // "crop.modid.null" either way. Other argument types may format themselves
            // differently, so they go to String.format.
            if ((modId == null || modId instanceof String) && (id == null || id instanceof String)) {
                return "crop." + modId + "." + id;
            }
        }
        return String.format(fmt, args);
    }

    /** Returns the key unchanged; announces the patch the first time. */
    public static String kept(String key) {
        if (!announced) {
            announced = true;
            LogManager.getLogger("Bons and Furious").info(
                    "Bons and Furious: mysticalagriculture_crop_name_key_memo applies (a crop's name key is formatted once)");
        }
        return key;
    }
}
