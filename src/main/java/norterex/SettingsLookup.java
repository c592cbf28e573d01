/*
 * Returns the ColumnSettings for a key; ColumnSettingsRegistry creates one when absent.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface SettingsLookup {
	ColumnSettings getSettings( @NotNull String key );
}
