/*
 * Extends the diff color scheme with a conflict background color. The color has separate dark and
 * light defaults, token colors can be copied in from syntax-highlighting styles, and the conflict
 * color is saved and restored under the key backgroundConflict next to the inherited values.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ConflictColorSettings extends DiffColorScheme {
    private RgbColor backgroundConflictColor;

    @Override
    public void applyDarkDefaults() {
        super.applyDarkDefaults();
        // The inherited defaults are applied first. The current conflict color is then passed to
        // firstNonNull ahead of the dark default (128, 48, 0).
        this.backgroundConflictColor = firstNonNull(this.backgroundConflictColor, new RgbColor(128, 48, 0));
    }

    @Override
    public void applyLightDefaults() {
        super.applyLightDefaults();
        // Same order as the dark variant, with the light default (255, 170, 170) placed after the
        // current color.
        this.backgroundConflictColor = firstNonNull(this.backgroundConflictColor, new RgbColor(255, 170, 170));
    }

    @NotNull
    public RgbColor getBackgroundConflictColor() {
        RgbColor localRgbColor = this.backgroundConflictColor;
        return localRgbColor;
    }

    public void setBackgroundConflictColor(RgbColor paramRgbColor) {
        this.backgroundConflictColor = paramRgbColor;
    }

    /**
     * Takes over the token colors that older versions kept in the syntax highlighting settings.
     */
    public void importFrom(@NotNull NameFormatter syntaxHighlighting) {
        for (TextStyle2 style : TextStyle2.values) {
            // A style for which getStyle returns null leaves that style's current color in this
            // scheme unchanged.
            RgbColor color = syntaxHighlighting.getStyle(style, null);
            if (color != null) {
                setColor(style, color);
            }
        }
    }

    @Override
    public void writeTo(@NotNull ValueWriter paramValueWriter) {
        super.writeTo(paramValueWriter);
        // The key backgroundConflict must match the one readFrom uses, or a saved color will not
        // come back.
        RgbColor.store(paramValueWriter, "backgroundConflict", this.backgroundConflictColor);
    }

    @Override
    public void readFrom(@NotNull ValueReader paramValueReader)
            throws DataException {
        super.readFrom(paramValueReader);
        // The inherited values are read first. null is the fallback passed to RgbColor.load for
        // this key.
        this.backgroundConflictColor = RgbColor.load(paramValueReader, "backgroundConflict", null);
    }
}
