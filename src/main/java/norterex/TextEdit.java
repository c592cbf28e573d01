/*
 * Immutable record of one replacement: length characters starting at offset are replaced by text,
 * which must be non-null. toString shows it as, for example, Edit(3, 2, <x>).
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class TextEdit {

    final int offset;
    final int length;
    final String text;

    public TextEdit(int offset, int length, @NotNull String text) {
        if (text == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        }

        this.offset = offset;
        this.length = length;
        this.text = text;
    }

    @Override
    public String toString() {
        return "Edit(" + offset + ", " + length + ", <" + text + ">)";
    }
}
