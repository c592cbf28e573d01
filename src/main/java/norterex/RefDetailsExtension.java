/*
 * Hook through which RefItem appends extra detail lines and extra rendered text after its own.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class RefDetailsExtension {
    public abstract void addLines(@NotNull List lines, @NotNull DateFormatSource formats);

    public abstract void write(@NotNull TextAttributes at);
}
