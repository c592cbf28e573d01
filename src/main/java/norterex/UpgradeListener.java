/*
 * Callback given the old and new version names and the minimum build an upgrade requires.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface UpgradeListener
{
	void notifyVersionUpgradeRequired(@NotNull String oldVersion, @NotNull String newVersion, int requiredMinBuild);
}
