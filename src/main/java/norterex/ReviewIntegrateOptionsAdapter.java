/*
 * Adapts a RepoHandle to the ResetOptions interface by forwarding each of the four flags (merge,
 * keep-index, soft and hard) to the getter of the same name on the handle.
 */
package norterex;

class ReviewIntegrateOptionsAdapter
		implements ResetOptions {

	private final RepoHandle pullRequestClient;

	public ReviewIntegrateOptionsAdapter(final RepoHandle pullRequestClient) {
		this.pullRequestClient = pullRequestClient;
	}

	@Override
	public boolean isMerge() {
		return pullRequestClient.isMerge();
	}

	@Override
	public boolean isKeepIndex() {
		return pullRequestClient.isKeepIndex();
	}

	@Override
	public boolean isSoft() {
		return pullRequestClient.isSoft();
	}

	@Override
	public boolean isHard() {
		return pullRequestClient.isHard();
	}

}
