/*
 * Declares color keys for blame confidence and match highlighting, and registerColors binds each
 * key to an RGB value in a registry. The ColorSpec fields hold only key strings; their values come
 * from registerColors.
 */
package norterex;

public final class BlameColors {
    public static final ColorSpec noneConfidence = new ColorSpec("dg.confidence.none");
    public static final ColorSpec highConfidence = new ColorSpec("dg.confidence.high");
    public static final ColorSpec lowConfidence = new ColorSpec("dg.confidence.low");
    public static final ColorSpec inPlace = new ColorSpec("dg.match.inPlace");
    public static final ColorSpec inPlaceBrighter = new ColorSpec("dg.match.inPlaceBrighter");
    public static final ColorSpec creation;

    /**
     * The key strings repeat those of the fields above, so a change to one must be made to both.
     */
    public static void registerColors(ColorRegistry registry) {
        registry.putColor("dg.confidence.none", RgbColor.GRAY);
        registry.putColor("dg.confidence.high", RgbColor.GREEN);
        registry.putColor("dg.confidence.low", RgbColor.DARK_RED);
        RgbColor formatTextNotModified = new RgbColor(248, 169, 110);
        registry.putColor("dg.match.inPlace", formatTextNotModified);
        registry.putColor("dg.match.inPlaceBrighter", RgbColor.scale(formatTextNotModified, 2.2));
        registry.putColor("dg.match.creation", new RgbColor(165, 250, 255));
    }

    static {
        // Static initializers run in declaration order, so creation is set after the inline fields
        // above.
        creation = new ColorSpec("dg.match.creation");
    }
}
