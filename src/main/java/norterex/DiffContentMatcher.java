/*
 * Callback for a tree diff walk that reads each changed regular file as it was before and after a
 * commit. It sets a shared one-element flag when the filter text appears in that content. Added
 * and deleted files have every line scanned. Files that are text on both sides have only their
 * edited lines scanned, through LineDiffMatcher.
 */
package norterex;

import java.io.IOException;

import lombok.SneakyThrows;
import org.eclipse.jgit.diff.RawText;
import org.eclipse.jgit.revwalk.RevCommit;

final class DiffContentMatcher implements CommandCallback {
    final GitRepository2 repository;
    final LogCommitRow filter;
    /**
     * Owned by the caller (GraphFilter.matchesContentInDiff), which reads slot 0 after the walk.
     * Visits only OR into it, so once true it stays true.
     */
    final boolean[] matched;
    final TextMatcher matcher;
    final CancelToken monitor;

    DiffContentMatcher(final GitRepository2 repository, final LogCommitRow filter, final boolean[] matched, final TextMatcher matcher, final CancelToken monitor) {
        this.repository = repository;
        this.filter = filter;
        this.matched = matched;
        this.matcher = matcher;
        this.monitor = monitor;
    }

    @Override
    @SneakyThrows
    public void visit(DiffEntry2 de) {
        // Directories and other non-file entries are skipped.
        if (de.getMode() != EntryKind.FILE) {
            return;
        }

        UnixPath path = de.getPath();
        RevisionSpec old = de.getParent();
        TextSource2 oldId = old != null ? old.getRevision() : null;
        TextSource2 newId = de.getTree().getRevision();
        RenameCopyEntry rename = de.getRename();
        // For a rename, the old content is read from the pre-rename path, so a renamed and edited
        // file is compared against its earlier name.
        UnixPath oldPath = rename != null ? rename.getPath() : path;
        // With no parent revision the file counts as added, and fromCommit and the old content
        // stay null.
        RevCommit fromCommit = oldId != null ?
                GitRepository2.requireCommit(repository, ObjectIds.castToObjectId(oldId)) : null;
        RevCommit toCommit = GitRepository2.requireCommit(repository, ObjectIds.castToObjectId(newId));
        byte[] oldContent = fromCommit != null ?
                GitRepository2.readFileAt(oldPath, fromCommit, repository) : null;
        byte[] oldContentCopy = fromCommit != null ?
                                GitRepository2.readFileAt(oldPath, fromCommit, repository) : null;
        byte[] content = GitRepository2.readFileAt(path, toCommit, repository);
        byte[] contentCopy = GitRepository2.readFileAt(path, toCommit, repository);

        try {
            // Cases: only new content means every new line is scanned. Only old content (a deleted
            // file) means every old line is scanned. Neither side readable throws
            // RegistrationException, carrying the ids and paths.
            if (oldContent == null) {
                if (content == null) {
                    throw new RegistrationException(filter.getCommit() + "\n" + path + "\n" + oldPath + "\n" + de + "\n" + oldId + "\n" + newId + "\n" + rename);
                }

                matched[0] |= GraphFilter.matchesTextLines(NullChecks.checkNotNull(contentCopy), matcher);
            } else if (content == null) {
                matched[0] |= GraphFilter.matchesTextLines(NullChecks.checkNotNull(oldContentCopy), matcher);
            } else {
                // If exactly one side is binary, the whole text side is scanned. If both are
                // binary, nothing is added to the flag.
                boolean oldBinary = RawText.isBinary(oldContent);
                boolean newBinary = RawText.isBinary(content);
                if (oldBinary && newBinary) {
                    // ignore changes to binary files
                } else if (oldBinary) {
                    matched[0] |= GraphFilter.matchesTextLines(NullChecks.checkNotNull(contentCopy), matcher);
                } else if (newBinary) {
                    matched[0] |= GraphFilter.matchesTextLines(oldContent, matcher);
                } else {
                    matched[0] |= GraphFilter.matchesTextDiff(NullChecks.checkNotNull(oldContentCopy), NullChecks.checkNotNull(contentCopy), matcher);
                }
            }
        } catch (IOException e) {
            // IOException from the diff is rethrown wrapped in NorteRexException. @SneakyThrows
            // lets the checked exceptions from the reads above escape without being declared.
            throw new NorteRexException(e);

        }
    }

    @Override
public void checkCancelled() throws OperationCancelledException {
        if (monitor.isCancelled()) {
            throw new OperationCancelledException();
        }
    }
}
