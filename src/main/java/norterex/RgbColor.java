/*
 * Stores a color as one int, with red in bits 16 to 23, green in 8 to 15 and blue in 0 to 7. It
 * offers named constants, SWT Color and RGB conversions, linear blending, brightness scaling, hex
 * text and persistence through ValueWriter and ValueReader. Instances are immutable, so equals and
 * hashCode compare the packed int. Every blending method funnels into interpolate, which clamps
 * both the factor and each channel.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.RGB;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RgbColor {
    /**
     * gray sets all three channels to the same value, so gray(128) packs as 0x808080.
     */
    public static final RgbColor BLACK = RgbColor.gray(0);
    public static final RgbColor NAVY = new RgbColor(0, 0, 128);
    public static final RgbColor BLUE = new RgbColor(0, 0, 255);
    public static final RgbColor GRAY = RgbColor.gray(128);
    public static final RgbColor DIM_GRAY = RgbColor.gray(92);
    public static final RgbColor SILVER = RgbColor.gray(192);
    public static final RgbColor LIGHT_GRAY = RgbColor.gray(224);
    public static final RgbColor GREEN = new RgbColor(0, 128, 0);
    public static final RgbColor LIGHT_ORANGE = new RgbColor(0xF8, 0xA9, 0x63);
    public static final RgbColor CREAM = new RgbColor(0xFE, 0xDC, 0x9F);
    public static final RgbColor ORANGE = new RgbColor(0xE3, 0x77, 0x17);
    public static final RgbColor RED = new RgbColor(0xFF, 0x00, 0x00);
    public static final RgbColor DARK_RED = new RgbColor(0xC0, 0x00, 0x00);
    public static final RgbColor WHITE = new RgbColor(0xFF, 0xFF, 0xFF);
    public static final RgbColor YELLOW = new RgbColor(0xEC, 0xEC, 0x00);
    public static final RgbColor OLIVE = new RgbColor(0x80, 0x80, 0x00);
    /** The background of a blame line that no other colour marks. */
    public static final RgbColor DEFAULT_COLOR = WHITE;


    /**
     * Blends two colors.
     *
     * @param c1 first color.
     * @param c2 second color.
     * @param t  blend factor, a value from range [0,1].
     *
     * @return color somewhere between c1 and c2.
     */
    public static RgbColor blend(Color c1, Color c2, double t) {
        // blend, blendWith and mix differ only in where the channels come from; all go through
        // interpolate.
        return RgbColor.interpolate(c1.getRed(), c1.getGreen(), c1.getBlue(),
                c2.getRed(), c2.getGreen(), c2.getBlue(), t);
    }

    public static RgbColor blendWith(Color c, RgbColor rgb, double t) {
        return RgbColor.interpolate(c.getRed(), c.getGreen(), c.getBlue(),
                rgb.red(), rgb.green(), rgb.blue(), t);
    }

    public static RgbColor mix(RgbColor c1, RgbColor c2, double t) {
        return RgbColor.interpolate(c1.red(), c1.green(), c1.blue(),
                c2.red(), c2.green(), c2.blue(), t);
    }

    public static Color scaleColor(Color color, double factor) {
        // The product is truncated by the cast before clamping, so 200 * 1.5 gives 300 and then
        // 255, and a negative factor gives 0.
        int red = Math.min(Math.max((int) (color.getRed() * factor), 0), 255);
        int green = Math.min(Math.max((int) (color.getGreen() * factor), 0), 255);
        int blue = Math.min(Math.max((int) (color.getBlue() * factor), 0), 255);
        // Returns a new Color on the same device as the input.
        return new Color(color.getDevice(), red, green, blue);
    }

    public static RgbColor scale(RgbColor color, double factor) {
        int red = Math.min(Math.max((int) (color.red() * factor), 0), 255);
        int green = Math.min(Math.max((int) (color.green() * factor), 0), 255);
        int blue = Math.min(Math.max((int) (color.blue() * factor), 0), 255);
        return new RgbColor(red, green, blue);
    }

    public static @NotNull RgbColor fromColor(@NotNull Color color) {
        RgbColor result = new RgbColor(color.getRed(), color.getGreen(), color.getBlue());
        return result;
    }

    public static RgbColor gray(int g) {
        return new RgbColor(g, g, g);
    }

    public static int adjust(RGB rgb, float saturation, float brightness) {
        // Returns a packed int rather than an RgbColor; the adjustment itself is done by UiThread.
        return RgbColor.packRgb(UiThread.adjustSaturationAndBrightness(rgb, saturation, brightness));
    }

    public static int packRgb(RGB rgb) {
        return RgbColor.pack(rgb.red, rgb.green, rgb.blue);
    }

    public static int pack(int red, int green, int blue) {
        // Masks each channel to 8 bits, so pack(0x12, 0x34, 0x56) is 0x123456 and an out-of-range
        // 256 wraps to 0.
        return (red & 0xff) << 16 | (green & 0xff) << 8 | blue & 0xff;
    }

    private final int packed;

    /**
     * Stores the int as given; bits above the low 24 are kept and count in equals and hashCode,
     * though the channel getters ignore them.
     */
    public RgbColor(int packed) {
        this.packed = packed;
    }

    public RgbColor(int red, int green, int blue) {
        packed = RgbColor.pack(red, green, blue);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        RgbColor that = (RgbColor) obj;
        return packed == that.packed;
    }

    @Override
    public int hashCode() {
        return packed;
    }

    @Override
    public String toString() {
        // The text form comes from SWT's RGB.toString.
        return toRgb().toString();
    }

    public String toHex() {
        StringBuilder result = new StringBuilder();
        appendHex(result);
        return result.toString();
    }

    public void appendHex(StringBuilder result) {
        // Writes '#' and then the low 24 bits of packed as six hex digits.
        result.append('#');
        TextUtils.appendHexDigits(packed, 6, true, result);
    }

    public Color toColor(Device device) {
        return new Color(device, red(), green(), blue());
    }

    public RGB toRgb() {
        return new RGB(red(), green(), blue());
    }

    public int getPacked() {
        return packed;
    }

    private int red() {
        return (packed >> 16) & 0xff;
    }

    private int green() {
        return (packed >> 8) & 0xff;
    }

    private int blue() {
        return packed & 0xff;
    }

    private static RgbColor interpolate(int a1, int b1, int c1, int a2, int b2, int c2, double t) {
        // t is clamped first, so t 1.7 acts as 1 and yields the second color. Each channel is (1 -
        // t) * first + t * second, rounded and clamped, so t 0.25 between 0 and 200 gives 50.
        t = MathUtil.clamp(0.0, t, 1.0);
        a1 = MathUtil.clamp(0, BitUtils.roundToInt(a1 * (1 - t) + a2 * t), 255);
        b1 = MathUtil.clamp(0, BitUtils.roundToInt(b1 * (1 - t) + b2 * t), 255);
        c1 = MathUtil.clamp(0, BitUtils.roundToInt(c1 * (1 - t) + c2 * t), 255);
        return new RgbColor(a1, b1, c1);
    }

    public static void store(ValueWriter writer,
            String id, RgbColor color) {
        // A null color is written as a null Integer.
        writer.putInteger(id, color != null ? new Integer(color.packed) : null);
    }

    public static @Nullable RgbColor load(ValueReader reader, String id,
            @Nullable RgbColor default_) throws DataException {
        // The default is handed to the reader boxed; a null result from the reader yields null
        // rather than a color.
        Integer color = reader.getInteger(id,
                default_ != null ? new Integer(default_.packed) : null);
        return color == null ? null : new RgbColor(color.intValue());
    }
}
