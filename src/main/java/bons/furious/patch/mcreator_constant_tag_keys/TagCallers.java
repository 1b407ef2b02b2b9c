/*
 * Builds two ConstantTagKeys.Caller instances at class load, each with its own log key,
 * system-property flag and note; Skarrier Mobs and Critters n' Crawlers code fetch shared tag keys
 * through them.
 */
package bons.furious.patch.mcreator_constant_tag_keys;

/**
 * The callers that route their tag keys through ConstantTagKeys, one flag each.
 */
public final class TagCallers
{
    /**
     * Setting bons_and_furious.skarriermobsConstantTagKeys to false (any case) turns caching off
     * for this caller alone.
     */
    public static final ConstantTagKeys.Caller SKARRIER = ConstantTagKeys.caller(
            "skarriermobs_constant_tag_keys",
            "skarriermobsConstantTagKeys",
            "Skarrier Mobs' daylight-burn and Resisteel-tool tag tests reuse one tag key each"
    );

    public static final ConstantTagKeys.Caller CNC = ConstantTagKeys.caller(
            "cnc_constant_tag_keys",
            "cncConstantTagKeys",
            "Critters n' Crawlers' sasquatch log search reuses one tag key"
    );

    private TagCallers()
    {
    }
}
