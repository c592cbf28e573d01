/*
 * Boolean flags kept by name; CheckboxDialog shows its dialog while the flag is true.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface SuppressionStore
{
	public boolean isSuppressed(@NotNull String name, boolean defaultValue);

	public void setSuppressed(@NotNull String name, boolean show);
}
