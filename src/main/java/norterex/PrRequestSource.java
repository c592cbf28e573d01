/*
 * Describes a pull-request source: its labels and icons, which remotes it supports, and
 * per-repository availability.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface PrRequestSource {
	public LabelSet getLabels();
	
	public boolean supportsRemote(@NotNull RemoteInfo remoteInfo);

	public boolean isAvailable(@NotNull GitRepoSnapshot repo, @NotNull ServiceContext ctx);

	public IconSet getIcons();
}
