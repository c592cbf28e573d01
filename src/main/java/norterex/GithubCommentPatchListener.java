/*
 * Diff listener that, for each reported new line, takes the stored comments of the matching old
 * line out of the store and adds them to the pull request view at the new line index.
 */
package norterex;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

 class GithubCommentPatchListener implements PatchListener {

	final CommentStore store;
	final TextSource2 repository;
	final PullRequestIndex view;
	final Map names;
	final LinkResolver linkResolver;

      final GithubCommentCollector owner;


      GithubCommentPatchListener(final GithubCommentCollector r, CommentStore store, TextSource2 repository, PullRequestIndex view, Map names, LinkResolver linkResolver) {
            this.owner = r;
            this.store = store;
            this.repository = repository;
            this.view = view;
            this.names = names;
            this.linkResolver = linkResolver;
      }

      @Override
      public void onLineCounts(UnixPath file, int oldBegin, int oldEnd, int newBegin, int newEnd) {

      }

      @Override
      public void onLineText(UnixPath file, int oldBegin, int oldEnd, int newBegin, String lineText) {
            Set<SignedCommit> entries = this.store.getItems(this.repository, file, oldBegin);

            for (SignedCommit comment : new HashSet<>(entries)) {
                  // The comment's repository must have a user name in names, or the check fails.
                  String userName = (String) Assertions.checkNotNull(this.names.get(comment.getRepositoryId()));

                  ProviderBackedComment item = new IndexedCommentItem(this, comment, userName, this.linkResolver, newBegin);
                  this.view.addItem(this.repository, file, item);
            }
      }

}
