/*
 * Comment item not tied to a line: it always reports line index 0 and keeps its collector.
 */
package norterex;

 class UnindexedCommentItem extends ProviderBackedComment {

	final GithubCommentCollector owner;

	UnindexedCommentItem(GithubCommentCollector r, SignedCommit change, String userName, LinkResolver linkResolver) {
		super(change, userName, linkResolver);
		this.owner = r;
	}

	@Override
	public int getLineIndex() {
		return 0;
	}

}
