/*
 * Wraps a non-null string as a node. render stores the string as link data on the attributes and
 * then appends a slash in the info color. renderEnd only checks its arguments, and getText,
 * toString and getValue all return the same string.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TextNode implements Node3 {
    private final String text;

    /**
     * Rejecting null means getText, which the interface marks nullable, always returns a string
     * for this node.
     */
    public TextNode(@NotNull String value) {
        if (value == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            this.text = value;
        }
    }

    @Override
    public void render(@NotNull Context context, @NotNull TextAttributes style, @NotNull DateFormatSource result) {
        if (context == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (style == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else if (result == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        } else {
            style.setLinkData(this.text);
            // For a node holding "src", the attributes receive link data "src" and a single "/";
            // the text itself is not appended.
            style.appendColored("/", Themes.info);
        }
    }

    @Override
    public void renderEnd(@NotNull Context context, @NotNull TextAttributes style, @NotNull DateFormatSource result) {
        if (context == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (style == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else if (result == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        }
    }

    @Override
    @Nullable
    public String getText() {
        return this.text;
    }

    @Override
    public String toString() {
        return this.text;
    }

    public String getValue() {
        return this.text;
    }
}
