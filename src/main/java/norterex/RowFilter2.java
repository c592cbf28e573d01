/*
 * A row filter: isEnabled gates it, matches tests attributes with a date format, and apply takes
 * attributes.
 */
package norterex;

import java.text.DateFormat;

import org.jetbrains.annotations.NotNull;

public interface RowFilter2 {
    boolean isEnabled();

    boolean matches(@NotNull TextAttributes textAttributes, @NotNull DateFormat dateFormat);

    void apply(@NotNull TextAttributes textAttributes);
}
