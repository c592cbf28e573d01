/*
 * Opens a blame view for one file of a repository node. The action applies only when the node has
 * a head. With a file selection, BlameSupport decides whether the file is available. Otherwise
 * there must be exactly one change entry, either the selected one or the only entry, and it must
 * resolve to a FILE target with a text source. When run, it builds a repository path for that
 * entry and takes a scroll line from the commit list panel. It then opens blame either on that
 * path or on the resolved target with its text source.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

final class DeepGitHandler extends ProjectActionBase<RepositoryNode> {

  private static final Logger2 LOG = LoggerFactory.getLogger("norterex.deepgit");

  @NotNull
  private final CommitListPanel selector;

  @NotNull
  private final Environment resultHandler;

  @NotNull
  private final DialogParent uiHost;

  public DeepGitHandler(@NotNull RepositoryNode node, @NotNull CommitListPanel selector, @NotNull Environment resultHandler, @NotNull DialogParent uiHost) {
      super(node);

      this.selector = selector;
      this.resultHandler = resultHandler;
      this.uiHost = uiHost;

      register();
    }


  @Override
  protected boolean isApplicableTo(@NotNull RepositoryNode node) {
      // Stays false when the node has no head, whatever is selected.
      boolean result = false;
      if(node.getHead() != null) {
          final FileSelection fs = node.getSelection();
          result = fs.hasItems() ? BlameSupport.isFileAvailable(fs) : isBlamingFiles(node);
        }

      return result;
    }


  private boolean isBlamingFiles(RepositoryNode node) {
      final ChangeEntry3 selected = node.getChangeEntry();
      final List<ChangeEntry3> entries = node.getEntries();
      // With nothing selected, the sole entry is used; zero entries or two or more make the action
      // inapplicable.
      if (selected == null && entries.size() != 1) {
          return false;
        }

      final ChangeEntry3 target = selected != null ? selected : entries.get(0);
      final BlockSplit split = LocalActionHandler.resolveTarget(target);

      // Both conditions are needed: the resolved target must carry a text source in its second
      // slot, and the entry must come from a file.
      return split.getSecond() != null && target.getSource() == EntryKind.FILE;
    }

  @Override
  protected boolean computeApplicable(@NotNull RepositoryNode o) {
      final RepositoryNode rn = o;
      final FileSelection fs = rn.getSelection();
      // Matches the file-selection branch of isApplicableTo; without selected files the base class
      // decides.
      if (fs.hasItems()) {
          return BlameSupport.isFileAvailable(fs);
        }
      return super.computeApplicable(o);
    }

  @Override
  protected void performOn(@NotNull RepositoryNode node) {
      performOnSelection(node);
    }

  protected void performOnSelection(@NotNull RepositoryNode node) {
      ChangeEntry3 ce = node.getChangeEntry();
      if (ce == null) {
          final List<ChangeEntry3> items = node.getEntries();
          if (items.size() == 1) {
              ce = items.get(0);
            }
        }
      if (ce == null) {
          ce = node.getChangeEntry();
        }
      // Nothing resolved from the selection or the entries, so only a warning is logged and no
      // blame opens.
      if(ce == null) {
          LOG.warn( "No more path selected." );
          return;
        }

      final GitRepoSnapshot repo = node.getHead();
      final RepoPath cp = new RepoPath( repo, ce.getCommit() );
      final Integer line = BlameSupport.computeScrollLine(cp, selector);

      // With selected files, blame uses the entry's commit path and no text source. Otherwise the
      // path and text source come from the resolved target.
      if (node.getSelection().hasItems()) { //resolve selected files
          BlameSupport.openBlame(cp, line, null, resultHandler, uiHost);
        } else {
          final BlockSplit split = LocalActionHandler.resolveTarget(ce);
          // The casts require the resolved target to hold a TextSource2 second and a UnixPath
          // first.
          TextSource2 textSource = (TextSource2) split.getSecond();
          BlameSupport.openBlame(new RepoPath(repo, (UnixPath) split.getFirst()), line, textSource, resultHandler, uiHost);
        }
    }

}
