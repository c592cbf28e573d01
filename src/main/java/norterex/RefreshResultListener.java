/*
 * Forwards each list it receives to the owning refresher's sink, posting setComments to the UI
 * thread with asyncExecUnless and reporting the list as not truncated.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class RefreshResultListener implements PullRequestListListener2
{
	final StashProjectRefresher owner;

	RefreshResultListener(StashProjectRefresher owner)
	{
		this.owner = owner;
	}

	@Override
	public void onResult(@NotNull final List files)
	{
		UiThread.asyncExecUnless(() -> {
			RefreshResultListener.this.owner.resultSink.setComments(RefreshResultListener.this.owner.repository, files, false, null);
		}, this.owner.resultSink);
	}
}
