/*
 * An editor group that takes diff options, either all at once as DiffViewSettings or as single
 * flags.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface SettingsHost extends EditorGroup {
    void setCoalesceEnabled(boolean b);

    void apply(@NotNull DiffViewSettings diffViewSettings);

    boolean setIgnoreCase(boolean b);

    void setTrimInner(boolean b);
}
