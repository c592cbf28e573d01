/*
 * Implements the Fetch More repository action: it decides when the action is visible and enabled,
 * and on execution resolves the selected remote and hands a FetchMoreStep to the task queue. That
 * step later calls findMissingRefs, which lists the remote's refs with ls-remote and removes those
 * already present locally, so the dialog offers only refs that have not been fetched. The extra
 * ref namespaces it checks come from the fetch.more.additionalRefs system property, read once when
 * the class loads.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class FetchMoreCommand extends RepositoryAction {
  /**
   * The default is the single prefix "changes/". Each entry is queried on the remote as
   * refs/<prefix>, and it also lets non-branch refs whose title starts with it qualify.
   */
  private static final List REF_PREFIXES = BranchRefs2.splitRefList(SystemProps.getStringProperty("fetch.more.additionalRefs", "changes/"));
  final WindowStateProvider environment;

  public FetchMoreCommand(@NotNull ViewActionContext context, @NotNull WindowStateProvider environment) {
    super(context);
    this.environment = environment;
  }

  @Override
  public boolean canExecute(@NotNull RepoView view) {
    // When a head entry is selected, the action is enabled only if that entry is not the active
    // one. With none selected, it needs a head repository and an available branch tree.
    RemoteUrlEntry entry = view.getBranchSelection().selectHead(null, true, true);
    if (entry != null) {
      return !entry.getEntry().isActive();
    } else {
      return view.getHead() != null && view.getBranchTreeState().isAvailable();
    }
  }

  @Override
  public boolean isVisible(@NotNull RepoView view) {
    BranchSelectionState selection = view.getBranchSelection();
    // While the branch list has focus, visibility depends only on whether any heads are selected,
    // so the action can be shown while it is disabled.
    return view.isBranchesFocused() ? selection.hasHeads() : this.canExecute(view);
  }

  @Override
  public void execute(@NotNull RepoView view) {
    // Null from selectHead means no usable remote selection, so the user is asked to pick one.
    RemoteUrlEntry remote = view.getBranchSelection().selectHead(view.getBranchTreeState().selectHead(true, false), true, false);
    if (remote == null) {
      view.deselect("Select the remote to fetch from.");
    } else {
      GitRepoSnapshot repository = NullChecks.checkNotNull(view.getHead());
      RemoteRef remoteRef = (RemoteRef) remote.getEntry();
      this.context.getTaskQueue().setRunner(new FetchMoreStep(this, repository, remoteRef, remote));
    }
  }

  @NotNull
  final Set findMissingRefs(
          @NotNull RepositoryRoot repository,
          @NotNull RemoteRef remote,
          @NotNull ClientEnvironment environment,
          @NotNull CancelToken cancel)
          throws NorteRexException {
    Set missingRefs = new HashSet();
    List patterns = new ArrayList();
    // Each configured refspec source becomes an ls-remote pattern. Every source under refs/heads/
    // collapses to that one prefix, so wildcard branch specs all query the whole heads namespace.
    for (CgRefSpec spec : (List<CgRefSpec>) remote.getParents()) {
      String source = spec.getSource();
      if (source.startsWith("refs/heads/")) {
        patterns.add("refs/heads/");
      } else {
        patterns.add(source);
      }
    }

    // A remote with no refspecs still gets one query, using an empty pattern.
    if (patterns.isEmpty()) {
      patterns.add("");
    }

    for (String pattern : (List<String>) patterns) {
      LsRemoteCommand lsRemote =
              new LsRemoteCommand(
                      environment.getRepositoryDirectory(), environment.getGitCommand(), environment.getCredentialsProvider());
      Set refs = new HashSet();
      refs.addAll(lsRemote.lsRemote(remote, pattern, false, CommandListener.logging, cancel).getRefNames());
      for (String refPrefix : (List<String>) REF_PREFIXES) {
        refs.addAll(lsRemote.lsRemote(remote, "refs/" + refPrefix, false, CommandListener.logging, cancel).getRefNames());
      }

      // Local refs are this remote's remote-tracking branches, matched by description and keyed as
      // plain branch names, plus local refs under the remote-branch path of each prefix, given
      // back their refs/ prefix.
      Set locals = new HashSet();
      for (BranchName branchName : BranchRefs2.listRemoteTrackingBranches(environment.getGitRepo())) {
        NamedItem branchRemote = branchName.remote();
        if (branchRemote != null && Objects.equals(branchRemote.getDescription(), remote.getDescription())) {
          locals.add(BranchName.branch(branchName.getTitle()));
        }
      }

      for (String prefix : (List<String>) REF_PREFIXES) {
        for (BranchName localRef : (List<BranchName>) BranchRefs2.listRefsWithPrefix(
                BranchName.remoteBranch(remote.getName(), prefix).getPath().substring("refs/".length()),
                RefSource.open(environment.getGitRepo().getRepository(), false))) {
          locals.add(BranchName.of("refs/" + localRef.getTitle()));
        }
      }

      // A remote ref is reported only when no equal local ref exists and it is either a branch or
      // has a title starting with a configured prefix. With the default prefix, for example, a
      // non-branch ref titled changes/... qualifies.
      for (BranchName checkedRef : (Set<BranchName>) refs) {
        if (locals.contains(checkedRef)) {
          continue;
        }
        boolean require = checkedRef.isBranch();
        for (String prefix : (List<String>) REF_PREFIXES) {
          require |= checkedRef.getTitle().startsWith(prefix);
        }
        if (!require) {
          continue;
        }
        missingRefs.add(checkedRef);
      }
    }

    return missingRefs;
  }

}
