/*
 * Persisted editor font choice that builds an SWT font from a family name and size. createFont
 * first runs chooseDefaultFont, which keeps a family already set and otherwise picks an installed
 * monospace family for the current platform, falling back to the display's system font. writeTo
 * and readFrom store both values under fixed keys, and reading uses the current values as
 * defaults.
 */
package norterex;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

public final class MonospaceFontSetting implements Persistable, FontFactory {
    private String fontFamily;
    private int fontSize;

    /**
     * Collects the distinct family names of the display's scalable fonts, as a raw Set of String.
     */
    public static Set listFontFamilies(@NotNull Display display) {
        if (display == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        FontData[] data = display.getFontList(null, true);
        Set families = new HashSet(data.length);
        FontData[] fontDataArray = data;
        for (FontData fontData : fontDataArray) {
            String family = fontData.getName();
            if (!families.contains(family)) {
                families.add(family);
            }
        }
        return families;
    }

    @Override
    @NotNull
    public Font createFont(@NotNull Display display) {
        if (display == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        chooseDefaultFont(display);
        // The caller owns the new font and must dispose it.
        Font font = new Font(display, new FontData(fontFamily, fontSize, 0));
        if (font == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return font;
    }

    /**
     * Throws IllegalStateException until a family has been set, read or chosen by
     * chooseDefaultFont.
     */
    @NotNull
    public String getFontFamily() {
        String fontFamily = this.fontFamily;
        if (fontFamily == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return fontFamily;
    }

    /**
     * Null is accepted and makes the next createFont pick a default family again.
     */
    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public int getFontSize() {
        return fontSize;
    }

    /**
     * Clamps to 6..40, e.g. 4 becomes 6 and 50 becomes 40; chooseDefaultFont writes the field
     * directly and skips this clamp.
     */
    public void setFontSize(int fontSize) {
        this.fontSize = MathUtil.clamp(6, fontSize, 40);
    }

    public void chooseDefaultFont(@NotNull Display display) {
        if (display == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        // A family already present is kept together with whatever size is stored.
        if (this.fontFamily != null) {
            return;
        }
        Set families = listFontFamilies(display);
        // Windows tries Lucida Console then DejaVu Sans Mono; Mac tries only Monaco; Linux tries
        // Ubuntu Mono then Monospace.
        if (Platform2.isWindows()) {
            if (families.contains("Lucida Console")) {
                this.fontFamily = "Lucida Console";
                fontSize = 9;
            } else if (families.contains("DejaVu Sans Mono")) {
                this.fontFamily = "DejaVu Sans Mono";
                fontSize = 9;
            }
        } else if (Platform2.isMac() && families.contains("Monaco")) {
            this.fontFamily = "Monaco";
            fontSize = 11;
        } else if (Platform2.isLinux()) {
            if (families.contains("Ubuntu Mono")) {
                this.fontFamily = "Ubuntu Mono";
                fontSize = 11;
            } else if (families.contains("Monospace")) {
                this.fontFamily = "Monospace";
                fontSize = 10;
            }
        }
        // With no installed candidate, or on another platform, the first FontData of the system
        // font gives family and height.
        if (this.fontFamily == null) {
            FontData systemFont = display.getSystemFont().getFontData()[0];
            this.fontFamily = systemFont.getName();
            fontSize = systemFont.getHeight();
        }
    }

    @Override
    public void writeTo(@NotNull ValueWriter writer) {
        if (writer == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        // The family is written as is, which is null before any was chosen or read.
        writer.putString("fontFamily", fontFamily);
        writer.putInt("fontSize", fontSize);
    }

    @Override
    public void readFrom(@NotNull ValueReader source) throws DataException {
        if (source == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        // Values go through the setters, so a stored size is clamped, and missing keys keep the
        // current values.
        setFontFamily(source.getString("fontFamily", fontFamily));
        setFontSize(source.getInt("fontSize", fontSize));
    }
}
