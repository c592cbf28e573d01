/*
 * Comment item whose line index is the one given at construction, holding the listener that
 * created it.
 */
package norterex;

 class IndexedCommentItem extends ProviderBackedComment {

	final int index;
	final GithubCommentPatchListener listener;

      IndexedCommentItem(GithubCommentPatchListener r, SignedCommit change, String userName, LinkResolver linkResolver, int index) {
            super(change, userName, linkResolver);
            this.listener = r;
            this.index = index;
      }

      @Override
      public int getLineIndex() {
            return this.index;
      }

}
