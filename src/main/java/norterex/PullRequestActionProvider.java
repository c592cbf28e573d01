/*
 * Builds the context-menu entries for a review tree selection, but only when exactly one node is
 * selected. A closed pull request gets only a delete action. An open one gets integrate, assign,
 * review, edit and close actions, split into groups by separators. A comment node gets a delete
 * action, and a group node gets the show-closed action if the helper can find it. The
 * constructor's dependencies are handed on to each action built here.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PullRequestActionProvider {

  /**
   * Created once in the constructor and passed to every PullRequestIntegrator this provider
   * builds, so all of them share one instance.
   */
  private final ValueHolder2 cache;

  private final IntegrateChoiceModel store;
  private final ViewActionContext gitService;
  private final ReviewContext settings;
  private final PageSource dialogs;

  public PullRequestActionProvider(@NotNull IntegrateChoiceModel store, @NotNull ViewActionContext gitService,
      @NotNull ReviewContext settings, @NotNull PageSource dialogs) {
    this.cache = new ValueHolder2();
    this.store = store;
    this.gitService = gitService;
    this.settings = settings;
    this.dialogs = dialogs;
  }

  public void addActions(@Nullable List<Node3> selection, @NotNull MenuAccessor menu, @NotNull GitRepoSnapshot repo,
      @NotNull ActionLookup helper) {
    // Null, empty and multi-node selections add nothing, because each action below works on
    // exactly one node.
    if (selection == null || selection.size() != 1) {
      return;
    }
    Node3 node = selection.get(0);
    if (node instanceof PullRequestNode) {
      RepoHandle pr = ((PullRequestNode) node).getPullRequest();
      // A closed pull request offers only deletion; every other action is for open requests.
      if (pr.isClosed()) {
        menu.addItem(new DeletePullRequestAction(pr, repo, gitService));
      } else {
        menu.addItem(new PullRequestIntegrator(pr, repo, gitService, settings, cache, dialogs));
        menu.addItem(new PullRequestTask("Assign", "Assign Pull Request", pr, repo, gitService, settings));
        menu.addItem(new PullRequestIntegrateAction("Review", "Review Pull Request", pr, repo, gitService, settings));
        // The addSeparator calls sit between groups of entries, so edit and close stand apart from the
        // others.
        menu.addSeparator();
        menu.addItem(new EditPullRequestAction(pr, repo, gitService, settings.getStorage().getStatusSource()));
        menu.addSeparator();
        menu.addItem(new ClosePullRequestTask(pr, repo, gitService, settings));
      }
    } else if (node instanceof ReviewCommentRenderer) {
      PullRequestEntry comment = ((ReviewCommentRenderer) node).getComment();
      // The delete action takes a collection, so the single comment is wrapped in a one-element
      // list.
      menu.addItem(new DeleteCommentsAction(Collections.singletonList(comment), repo, gitService));
    } else if (node instanceof PullRequestsGroupNode) {
      // find may return null when no action is registered under this id; then the menu gets no
      // entry for the group.
      UiAction closedPrs = helper.find(ActionIds.reviewShowClosedPullRequests);
      if (closedPrs != null) {
        menu.addItem(closedPrs);
      }
    }
  }
}
