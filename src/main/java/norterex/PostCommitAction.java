package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The push that follows a commit, run in the commit's environment once the commit is done.
 */
public class PostCommitAction extends PushWorker {

	public PostCommitAction(@NotNull RemoteEntry2 remote, @NotNull PushRefMapping refs, boolean tags, @NotNull DialogParent parent) {
		super(remote, refs, tags, parent);
	}
}
