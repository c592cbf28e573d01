/*
 * Supplies a text snapshot's lines and a version compared to detect later edits.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface TextSource {
    @NotNull
    String[] getLines();

    long getVersion();
}
