/*
 * Colour theme holding six background colours for modified, added and removed regions, each in a
 * plain and a CS variant, on top of the base theme's colours. readFrom loads each colour or null.
 * The applyDarkDefaults and applyLightDefaults hooks then fill only the colours still null, so
 * stored or set values survive while gaps get theme defaults. writeTo and readFrom use the same
 * six keys, which must stay in step for a saved scheme to load back.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class DiffColorScheme extends AbstractColorTheme {
    /**
     * Shared pastel defaults; the light theme uses them for both variants, the dark theme only for
     * some CS variants.
     */
    private static RgbColor REDDISH_BACKGROUND = new RgbColor(255, 200, 200);
    private static RgbColor GREENISH_BACKGROUND = new RgbColor(190, 240, 190);
    private static RgbColor BLUISH_BACKGROUND = new RgbColor(200, 200, 255);

    /**
     * Null until loaded, set or filled by one of the default methods.
     */
    private RgbColor backgroundModified;
    private RgbColor backgroundAdded;
    private RgbColor backgroundRemoved;
    private RgbColor backgroundModifiedCS;
    private RgbColor backgroundAddedCS;
    private RgbColor backgroundRemovedCS;

    @Override
    public void applyDarkDefaults() {
        super.applyDarkDefaults();

        // firstNonNull keeps a colour already present, so calling this after readFrom only fills
        // what the stored data lacked.
        backgroundModified = firstNonNull(backgroundModified, new RgbColor(0x88, 0x2D, 0x2D));
        backgroundModifiedCS = firstNonNull(backgroundModifiedCS, REDDISH_BACKGROUND);

        backgroundAdded = firstNonNull(backgroundAdded, new RgbColor(0x1F, 0x76, 0x35));
        backgroundAddedCS = firstNonNull(backgroundAddedCS, GREENISH_BACKGROUND);

        backgroundRemoved = firstNonNull(backgroundRemoved, new RgbColor(0x23, 0x55, 0x87));
        // The dark removed CS colour is its own light blue, not the shared bluish constant.
        backgroundRemovedCS = firstNonNull(backgroundRemovedCS, new RgbColor(0xC8, 0xE3, 0xFF));
    }

    @Override
    public void applyLightDefaults() {
        super.applyLightDefaults();
        // In the light theme each plain background and its CS variant share the same colour.
        backgroundModified = firstNonNull(backgroundModified, REDDISH_BACKGROUND);
        backgroundModifiedCS = firstNonNull(backgroundModifiedCS, REDDISH_BACKGROUND);
        backgroundAdded = firstNonNull(backgroundAdded, GREENISH_BACKGROUND);
        backgroundAddedCS = firstNonNull(backgroundAddedCS, GREENISH_BACKGROUND);
        backgroundRemoved = firstNonNull(backgroundRemoved, BLUISH_BACKGROUND);
        backgroundRemovedCS = firstNonNull(backgroundRemovedCS, BLUISH_BACKGROUND);
    }

    /**
     * Returns null if neither a load, a setter nor a default method has supplied a value.
     */
    @NotNull
    public RgbColor getBackgroundModified() {
        return backgroundModified;
    }

    public void setBackgroundModified(RgbColor backgroundModified) {
        this.backgroundModified = backgroundModified;
    }

    @NotNull
    public RgbColor getBackgroundAdded() {
        return backgroundAdded;
    }

    public void setBackgroundAdded(RgbColor backgroundAdded) {
        this.backgroundAdded = backgroundAdded;
    }

    @NotNull
    public RgbColor getBackgroundRemoved() {
        return backgroundRemoved;
    }

    public void setBackgroundRemoved(RgbColor backgroundRemoved) {
        this.backgroundRemoved = backgroundRemoved;
    }

    @NotNull
    public RgbColor getBackgroundModifiedCS() {
        return backgroundModifiedCS;
    }

    public void setBackgroundModifiedCS(RgbColor backgroundModifiedCS) {
        this.backgroundModifiedCS = backgroundModifiedCS;
    }

    @NotNull
    public RgbColor getBackgroundAddedCS() {
        return backgroundAddedCS;
    }

    public void setBackgroundAddedCS(RgbColor backgroundAddedCS) {
        this.backgroundAddedCS = backgroundAddedCS;
    }

    @NotNull
    public RgbColor getBackgroundRemovedCS() {
        return backgroundRemovedCS;
    }

    public void setBackgroundRemovedCS(RgbColor backgroundRemovedCS) {
        this.backgroundRemovedCS = backgroundRemovedCS;
    }

    @Override
    public void writeTo(@NotNull ValueWriter w) {
        super.writeTo(w);
        // These keys match the ones read in readFrom; renaming one on either side loses that
        // colour on reload.
        RgbColor.store(w, "backgroundModified", backgroundModified);
        RgbColor.store(w, "backgroundAdded", backgroundAdded);
        RgbColor.store(w, "backgroundRemoved", backgroundRemoved);
        RgbColor.store(w, "backgroundModifiedCS", backgroundModifiedCS);
        RgbColor.store(w, "backgroundAddedCS", backgroundAddedCS);
        RgbColor.store(w, "backgroundRemovedCS", backgroundRemovedCS);
    }

    @Override
    public void readFrom(@NotNull ValueReader r) throws DataException {
        super.readFrom(r);
        // A missing key gives null, leaving the colour for the default methods to fill.
        backgroundModified = RgbColor.load(r, "backgroundModified", null);
        backgroundAdded = RgbColor.load(r, "backgroundAdded", null);
        backgroundRemoved = RgbColor.load(r, "backgroundRemoved", null);
        backgroundModifiedCS = RgbColor.load(r, "backgroundModifiedCS", null);
        backgroundAddedCS = RgbColor.load(r, "backgroundAddedCS", null);
        backgroundRemovedCS = RgbColor.load(r, "backgroundRemovedCS", null);
    }
}
