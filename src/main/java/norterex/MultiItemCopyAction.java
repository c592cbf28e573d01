/*
 * Base for copy actions that turn selected items into RepoPath values and let the subclass's
 * getItemText render each one. getText takes the first non-empty source in a fixed priority and
 * builds one line per distinct text. isApplicableTo relies on hasCopyableItems, which checks
 * similar sources in its own order.
 */
package norterex;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

abstract class MultiItemCopyAction extends ClipboardCopyAction {
  protected MultiItemCopyAction(@NotNull RepositoryNode node,
                                @NotNull Display display) {
    super(node, display, (CopyFileNameAction) null);
  }

  protected final boolean hasCopyableItems(@NotNull RepositoryNode broker) {
    // Entries and the commit row count only while the node has a head; revisions, status child
    // items, a file location or a ModifiedModel each count on their own.
    if (broker.getHead() != null && (broker.getEntries().size() > 0 || broker.getCommitRow(true, true) != null)) {
      return true;
    } else if (broker.getRepositorySelection().getRevisionCount() > 0) {
      return true;
    } else if (broker.getStatus().getChildItems().size() > 0) {
      return true;
    } else {
      return broker.getFileLocation() != null || broker.getFileBacked() instanceof ModifiedModel;
    }
  }

  @Override
  protected final String getText(RepositoryNode broker) {
    List changes = broker.getEntries();
    SelectionState selection = broker.getStatus();
    RevisionSelection revisionSelection = broker.getRepositorySelection();
    FileBacked fileBacked = broker.getFileBacked();
    File file = broker.getFileLocation();
    Set texts = new HashSet();
    Iterator iterator;
    // Priority order is: commit row, then entries, then status child items, then revisions, then
    // the file-backed model, then the bare file location. Only the first match contributes text.
    if (broker.getCommitRow(true, true) != null) {
      GitRepoSnapshot key = broker.getHead();
      // The commit row yields a single path at the root of the head snapshot.
      texts.add(this.getItemText(new RepoPath(key, UnixPath.ROOT)));
    } else if (changes.size() > 0) {
      GitRepoSnapshot key = broker.getHead();
      iterator = changes.iterator();

      while (iterator.hasNext()) {
        ChangeEntry3 change = (ChangeEntry3) iterator.next();
        // Each entry contributes its getCommit() value as the path under the head snapshot.
        texts.add(this.getItemText(new RepoPath(key, change.getCommit())));
      }
    } else if (selection.getChildItems().size() > 0) {
      GitRepoSnapshot key = broker.getHead();
      iterator = selection.getChildItems().iterator();

      while (iterator.hasNext()) {
        RepoItem item = (RepoItem) iterator.next();
        texts.add(this.getItemText(new RepoPath(key, item.getPath().getRepoPath())));
      }
    } else if (revisionSelection.getRevisionCount() > 0) {
      iterator = revisionSelection.getRevisions().iterator();

      while (iterator.hasNext()) {
        Repository branch = (Repository) iterator.next();
        // Each selected revision contributes its absolute directory at the root path.
        texts.add(this.getItemText(RepoPath.of(branch.getAbsoluteDirectory(), UnixPath.ROOT)));
      }
    } else if (fileBacked != null) {
      texts.add(this.getItemText(new RepoPath(new DirectoryRepository(fileBacked.getFile()), UnixPath.ROOT)));
    } else {
      if (file == null) {
        // With none of the sources present, a RegistrationException is thrown instead of returning
        // empty text.
        throw new RegistrationException();
      }

      texts.add(this.getItemText(new RepoPath(new DirectoryRepository(file), UnixPath.ROOT)));
    }

    // The HashSet has already dropped duplicates but keeps no order, so a sorted copy is made
    // before joining.
    List naturalSorted = CollectionUtils.naturalSortedCopy(texts);
    StringBuilder builder = new StringBuilder();
    Iterator lineIterator = naturalSorted.iterator();

    while (lineIterator.hasNext()) {
      String s = (String) lineIterator.next();
      // Lines are joined with '\n' and no trailing newline; for example, texts "a" and "b" give
      // "a\nb".
      if (builder.length() > 0) {
        builder.append('\n');
      }

      builder.append(s);
    }

    return builder.toString();
  }

  protected abstract String getItemText(Changeset item);

  @Override
  protected boolean isApplicableTo(@NotNull Object selectable) {
    return this.hasCopyableItems((RepositoryNode) selectable);
  }

  @Override
  protected void performOn(@NotNull Object node) {
    super.copyToClipboard((RepositoryNode) node);
  }
}
