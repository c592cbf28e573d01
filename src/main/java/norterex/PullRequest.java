/*
 * Carries the per-repository remote map and the pull flags from the dialogs to
 * PullCoordinator.submitPull; fastForwardOnly and updateTags may be null.
 */
package norterex;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class PullRequest {
	public final Map plans;
	public final boolean rebase;
	public final Boolean fastForwardOnly;
	public final Boolean updateTags;
	public final boolean dryRun;

	public PullRequest(Map plans, boolean rebase, @Nullable Boolean fastForwardOnly, @Nullable Boolean updateTags, boolean dryRun) {
		this.plans = plans;
		this.rebase = rebase;
		this.fastForwardOnly = fastForwardOnly;
		this.updateTags = updateTags;
		this.dryRun = dryRun;
	}
}
