/*
 * A source of settings that can push them into a SettingsHost, as CompareEditorSettings does.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface SettingsConsumer {
    void applyTo(@NotNull SettingsHost host);
}
