/*
 * Contract for a push provider: a label and support flag, a check and a push from a source branch
 * to an optional destination, plus menu-item and per-row ref hooks; CreateItemAction uses the
 * first four.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

interface PushSupport
{
	public String getLabel();

	public boolean isSupported();

	public boolean canPush(final @NotNull BranchName srcBranch,final @Nullable BranchName destRef);

	public boolean push(final @NotNull GitRepoSnapshot repo,final @NotNull BranchName srcRef,final @Nullable BranchName destRef);


	public void addMenuItems(final @NotNull List actions,final @NotNull MenuAccessor accessor,final @NotNull ActionLookup commandLookup);

	public @Nullable List getRefs(final @NotNull LogCommitRow row);
}
