/*
 * Holds an editor color theme: named color fields for text, gutter, whitespace and backgrounds,
 * plus a map from each TextStyle2 token style to its color. Colors can be set one by one, loaded
 * with readFrom, or filled in by applyDarkDefaults or applyLightDefaults. The default methods
 * replace only values that are still null, so anything set or loaded before them is kept. writeTo
 * and readFrom store every field, and one "color-" key per token style, through the Persistable
 * writer and reader. Colors are normally loaded or set first and defaults applied last, because
 * the getters return whatever the field holds, null included.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Subclasses are built through the protected constructor. Every color field starts as null and
 * highlightCurrentLine starts as false until it is set, loaded or defaulted.
 */
public abstract class AbstractColorTheme implements Persistable {

    /**
     * Token style colors. A style with no entry, or with an entry holding null, reads as black
     * through getColor and counts as absent for the default fillers.
     */
    private final Map<TextStyle2, RgbColor> colors = new HashMap<>();

    private RgbColor foregroundText;
    private RgbColor foregroundGutter;
    private RgbColor foregroundWhitespace;
    private RgbColor foregroundTrailingWhitespace;
    private RgbColor backgroundEditable;
    private RgbColor backgroundReadOnly;
    private RgbColor backgroundGutter;
    private RgbColor backgroundCurrentLine;
    private boolean highlightCurrentLine;
    private RgbColor backgroundComment;
    private RgbColor backgroundCompactSeparator;
    private RgbColor foregroundCompactSeparator;

    /**
     * Like every color getter here, this returns the raw field, which is null until a setter,
     * readFrom or one of the default methods has filled it.
     */
    @NotNull
    public RgbColor getForegroundText() {
        return foregroundText;
    }

    @NotNull
    public RgbColor getForegroundGutter() {
        return foregroundGutter;
    }

    @NotNull
    public RgbColor getForegroundWhitespace() {
        return foregroundWhitespace;
    }

    @NotNull
    public RgbColor getForegroundTrailingWhitespace() {
        return foregroundTrailingWhitespace;
    }

    @NotNull
    public RgbColor getBackgroundEditable() {
        return backgroundEditable;
    }

    @NotNull
    public RgbColor getBackgroundReadOnly() {
        return backgroundReadOnly;
    }

    @NotNull
    public RgbColor getBackgroundGutter() {
        return backgroundGutter;
    }

    @NotNull
    public RgbColor getBackgroundComment() {
        return backgroundComment;
    }

    /**
     * No defaults are applied here; a subclass or caller must set, load or default the colors.
     */
    protected AbstractColorTheme() { }

    public void setForegroundText( RgbColor value ) {
        foregroundText = value;
    }

    public void setForegroundGutter( RgbColor value ) {
        foregroundGutter = value;
    }

    public void setForegroundWhitespace( RgbColor value ) {
        foregroundWhitespace = value;
    }

    public void setForegroundTrailingWhitespace( RgbColor value ) {
        foregroundTrailingWhitespace = value;
    }

    public void setBackgroundEditable( RgbColor value ) {
        backgroundEditable = value;
    }

    public void setBackgroundReadOnly( RgbColor value ) {
        backgroundReadOnly = value;
    }

    public void setBackgroundGutter( RgbColor value ) {
        backgroundGutter = value;
    }

    @NotNull
    public RgbColor getBackgroundCurrentLine() {
        return backgroundCurrentLine;
    }

    public void setBackgroundCurrentLine(@NotNull RgbColor v) {

        backgroundCurrentLine = v;
    }

    @NotNull
    public RgbColor getBackgroundCompactSeparator() {

        return backgroundCompactSeparator;
    }

    public void setBackgroundCompactSeparator(@NotNull RgbColor v) {

        backgroundCompactSeparator = v;
    }

    @NotNull
    public RgbColor getForegroundCompactSeparator() {

        return foregroundCompactSeparator;
    }

    public void setForegroundCompactSeparator(@NotNull RgbColor v) {

        foregroundCompactSeparator = v;
    }

    /**
     * None of the default methods touch this flag, so it stays false unless it is set or read.
     */
    public boolean isHighlightCurrentLine() {

        return highlightCurrentLine;
    }

    public void setHighlightCurrentLine(boolean value) {

        highlightCurrentLine = value;
    }

    public void setBackgroundComment( RgbColor value ) {
        backgroundComment = value;
    }

    @NotNull
    public RgbColor getColor( TextStyle2 tokenType ) {
        // A missing entry and a stored null both fall back to BLACK, so on a fresh theme
        // getColor(FUNCTION) returns BLACK.
        RgbColor cachedColor = colors.get( tokenType );
        return cachedColor != null ? cachedColor : RgbColor.BLACK;
    }

    public void setColor( TextStyle2 tokenType, RgbColor color ) {
        // Replaces any earlier color for the style, and a later apply*Defaults call will not
        // overwrite it.
        colors.put( tokenType, color );
    }

    // Set all missing fields for dark colors
    public void applyDarkDefaults() {
        // Each field keeps its current value if it is non-null: a loaded foregroundText stays,
        // while a null one becomes gray 192. Token colors go through putIfAbsent, which fills
        // fixed values and, unlike the light path, consults no NameFormatter.
        foregroundText = firstNonNull( foregroundText, RgbColor.gray( 192 ) );
        foregroundGutter = firstNonNull( foregroundGutter, RgbColor.gray( 192 ) );
        foregroundWhitespace = firstNonNull( foregroundWhitespace, RgbColor.gray( 128 ) );
        foregroundTrailingWhitespace = firstNonNull( foregroundTrailingWhitespace, new RgbColor( 192, 160, 192 ) );
        backgroundEditable = firstNonNull( backgroundEditable, new RgbColor( 48, 47, 43 ) );
        backgroundReadOnly = firstNonNull( backgroundReadOnly, new RgbColor( 48, 47, 43 ) );
        backgroundGutter = firstNonNull( backgroundGutter, new RgbColor( 73, 70, 63 ) );
        backgroundCurrentLine = firstNonNull( backgroundCurrentLine, new RgbColor( 115, 115, 89 ) );
        backgroundComment = firstNonNull( backgroundComment, new RgbColor( 111, 99, 87 ) );
        backgroundCompactSeparator = firstNonNull( backgroundCompactSeparator, RgbColor.gray( 60 ) );
        foregroundCompactSeparator = firstNonNull( foregroundCompactSeparator, RgbColor.gray( 120 ) );
        putIfAbsent( TextStyle2.KEYWORD, new RgbColor( 199, 199, 141 ) );
        putIfAbsent( TextStyle2.STRING, new RgbColor( 141, 199, 199 ) );
        putIfAbsent( TextStyle2.COMMENT, new RgbColor( 191, 159, 223 ) );
        putIfAbsent( TextStyle2.NUMBER, RgbColor.gray( 128 ) );
        putIfAbsent( TextStyle2.OPERATOR, new RgbColor( 213, 170, 170 ) );
        putIfAbsent( TextStyle2.IDENTIFIER, new RgbColor( 163, 199, 163 ) );
        putIfAbsent( TextStyle2.TYPE, new RgbColor( 170, 170, 213 ) );
        putIfAbsent( TextStyle2.FUNCTION, RgbColor.gray( 0 ) );
        putIfAbsent( TextStyle2.CONSTANT, RgbColor.gray( 191 ) );
        putIfAbsent( TextStyle2.ANNOTATION, new RgbColor( 191, 170, 149 ) );
        putIfAbsent( TextStyle2.PREPROCESSOR, RgbColor.gray( 0 ) );
        putIfAbsent( TextStyle2.ESCAPE, new RgbColor( 213, 170, 213 ) );
        putIfAbsent( TextStyle2.TAG, new RgbColor( 156, 199, 141 ) );
        putIfAbsent( TextStyle2.ERROR, new RgbColor( 175, 175, 207 ) );
    }

    // Set all missing fields for light colors
    public void applyLightDefaults() {
        // Uses the same null-only fill as the dark variant, with light values; for example,
        // backgroundEditable becomes gray 255 only when it is unset.
        foregroundText = firstNonNull( foregroundText, RgbColor.BLACK );
        foregroundGutter = firstNonNull( foregroundGutter, RgbColor.gray( 150 ) );
        foregroundWhitespace = firstNonNull( foregroundWhitespace, RgbColor.gray( 192 ) );
        foregroundTrailingWhitespace = firstNonNull( foregroundTrailingWhitespace, new RgbColor( 192, 160, 192 ) );
        backgroundEditable = firstNonNull( backgroundEditable, RgbColor.gray( 255 ) );
        backgroundReadOnly = firstNonNull( backgroundReadOnly, RgbColor.gray( 246 ) );
        backgroundGutter = firstNonNull( backgroundGutter, new RgbColor( 248, 248, 245 ) );
        backgroundCurrentLine = firstNonNull( backgroundCurrentLine, new RgbColor( 246, 246, 172 ) );
        backgroundComment = firstNonNull( backgroundComment, new RgbColor( 246, 235, 227 ) );
        backgroundCompactSeparator = firstNonNull( backgroundCompactSeparator, RgbColor.gray( 230 ) );
        foregroundCompactSeparator = firstNonNull( foregroundCompactSeparator, RgbColor.gray( 160 ) );

        // No NameFormatter is passed, so each missing style gets the color listed in applyDefaults
        // unchanged.
        applyDefaults( null );
    }

    /**
     * Fills only token styles that have no color yet. When namer is non-null, each default goes
     * through namer.getStyle first, so a missing KEYWORD is stored as namer.getStyle(KEYWORD,
     * OLIVE) instead of OLIVE. It can be called on its own to fill token colors without touching
     * the fixed fields.
     */
    public void applyDefaults( @Nullable NameFormatter namer ) {
        applyIfAbsent( TextStyle2.KEYWORD, RgbColor.OLIVE, namer );
        applyIfAbsent( TextStyle2.STRING, RgbColor.BLUE, namer );
        applyIfAbsent( TextStyle2.COMMENT, RgbColor.GREEN, namer );
        applyIfAbsent( TextStyle2.NUMBER, RgbColor.GRAY, namer );
        applyIfAbsent( TextStyle2.OPERATOR, RgbColor.BLACK, namer );
        applyIfAbsent( TextStyle2.IDENTIFIER, RgbColor.NAVY, namer );
        applyIfAbsent( TextStyle2.TYPE, RgbColor.BLUE, namer );
        applyIfAbsent( TextStyle2.FUNCTION, RgbColor.BLACK, namer );
        applyIfAbsent( TextStyle2.CONSTANT, RgbColor.BLACK, namer );
        applyIfAbsent( TextStyle2.ANNOTATION, RgbColor.BLACK, namer );
        applyIfAbsent( TextStyle2.PREPROCESSOR, RgbColor.BLACK, namer );
        applyIfAbsent( TextStyle2.ESCAPE, RgbColor.GREEN, namer );
        applyIfAbsent( TextStyle2.TAG, RgbColor.NAVY, namer );
        applyIfAbsent( TextStyle2.ERROR, RgbColor.BLACK, namer );
    }

    @NotNull
    protected final RgbColor firstNonNull(@Nullable RgbColor primary, @NotNull RgbColor fallback) {
        return primary != null ? primary : fallback;
    }

    /**
     * Treats a null map entry like a missing one, so a style explicitly set to null is still
     * filled.
     */
    private void putIfAbsent( TextStyle2 tokenType, RgbColor color ) {
        if( colors.get( tokenType ) == null ) {
            colors.put( tokenType, color );
        }
    }

    private void applyIfAbsent( TextStyle2 tokenType, RgbColor color, @Nullable NameFormatter namer ) {
        // An existing non-null color wins, and the namer is never asked about it.
        if( colors.get( tokenType ) != null ) {
            return;
        }
        RgbColor finalColor = namer != null ? namer.getStyle( tokenType, color ) : color;
        colors.put( tokenType, finalColor );
    }

    @Override
    public void writeTo(@NotNull ValueWriter writer) {

        // Each field is written under its own field name; these keys must match the ones readFrom
        // uses.
        RgbColor.store(writer, "foregroundText", foregroundText);
        RgbColor.store(writer, "foregroundGutter", foregroundGutter);
        RgbColor.store(writer, "foregroundWhitespace", foregroundWhitespace);
        RgbColor.store(writer, "foregroundTrailingWhitespace", foregroundTrailingWhitespace);
        RgbColor.store(writer, "backgroundEditable", backgroundEditable);
        RgbColor.store(writer, "backgroundReadOnly", backgroundReadOnly);
        RgbColor.store(writer, "backgroundGutter", backgroundGutter);
        RgbColor.store(writer, "backgroundComment", backgroundComment);
        RgbColor.store(writer, "backgroundCurrentLine", backgroundCurrentLine);
        RgbColor.store(writer, "backgroundCompactSeparator", backgroundCompactSeparator);
        RgbColor.store(writer, "foregroundCompactSeparator", foregroundCompactSeparator);
        writer.putBoolean("highlightCurrentLine", highlightCurrentLine);

        // Writes one entry per TextStyle2 value, keyed as "color-" plus the style name. Styles
        // without a color pass null to RgbColor.store.
        for (TextStyle2 tokenType : TextStyle2.values) {
            RgbColor.store(writer, "color-" + tokenType.getName(), colors.get(tokenType));
        }
    }

    @Override
    public void readFrom(@NotNull ValueReader reader) throws DataException {

        // Fields are loaded with null as the fallback, so values set before this call are not kept
        // as fallbacks; apply defaults afterwards to fill whatever stays null.
        foregroundText = RgbColor.load(reader, "foregroundText", null);
        foregroundGutter = RgbColor.load(reader, "foregroundGutter", null);
        foregroundWhitespace = RgbColor.load(reader, "foregroundWhitespace", null);
        foregroundTrailingWhitespace = RgbColor.load(reader, "foregroundTrailingWhitespace", null);
        backgroundEditable = RgbColor.load(reader, "backgroundEditable", null);
        backgroundReadOnly = RgbColor.load(reader, "backgroundReadOnly", null);
        backgroundGutter = RgbColor.load(reader, "backgroundGutter", null);
        backgroundComment = RgbColor.load(reader, "backgroundComment", null);
        backgroundCurrentLine = RgbColor.load(reader, "backgroundCurrentLine", null);
        backgroundCompactSeparator = RgbColor.load(reader, "backgroundCompactSeparator", null);
        foregroundCompactSeparator = RgbColor.load(reader, "foregroundCompactSeparator", null);
        // Unlike the color fields, the flag keeps its current value as the fallback.
        highlightCurrentLine = reader.getBoolean("highlightCurrentLine", highlightCurrentLine);

        for (TextStyle2 tokenType : TextStyle2.values) {
            // Token colors use the current map entry as the fallback, and a null result is never
            // stored. A style that already has a color therefore keeps it when the reader yields
            // nothing for that style.
            RgbColor color = RgbColor.load(reader, "color-" + tokenType.getName(), colors.get(tokenType));
            if( color != null ) {
                colors.put( tokenType, color );
            }
        }
    }
}
