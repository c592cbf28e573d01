/*
 * Loads the two sides of a repository file comparison through a short-lived command session and
 * remembers a line-ending note for the last load. loadContent opens a session for the source's
 * handle and reads both sides as streams. It then builds a compare pair and records the ending of
 * each side unless either side is binary. The session is released in every case after creation
 * succeeds. appendEolNote later adds that note to a caption, so it reflects only the latest
 * loadContent call.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Loads file contents for a repository revision. */
public final class ContentsReader implements PreviewContentSource {

    private static final Logger2 log = LoggerFactory.getLogger("norterex.preview");

    private final SessionFactory store;
    private final ItemFactory refresher;
    private final RepoContentSource source;
    private final BinaryFileDetector settings;
    /**
     * Rewritten by each load: null after a binary comparison, otherwise the description from
     * describeEol.
     */
    private String eolNote;

    public ContentsReader(@NotNull RepoContentSource source, @NotNull SessionFactory store,
            @NotNull ItemFactory refresher, @NotNull BinaryFileDetector settings) {
        this.source = source;
        this.store = store;
        this.refresher = refresher;
        this.settings = settings;
    }

    @Override
    public UnixPath getContent() {
        return source.getRepository();
    }

    @Nullable
    @Override
    public CompareInput loadContent(boolean renamed, CancelToken token)
            throws IOException, TaskCancelledException {

        RepositoryRoot handle = source.getHandle();
        CommandSession session = null;
        try {
            // If session creation fails, the error is rethrown as IOException before the try
            // block, so no release is attempted.
            session = store.create(handle);
        } catch (NorteRexException e) {
            throw new IOException(e);
        }

        long now = System.currentTimeMillis();
        FileComparePair pair;
        try {
            InputStreamSource[] pair2 = source.readRefs(session, token);
            // A null pair from the source yields a null result; the finally block still releases
            // the session.
            if (pair2 == null)
                return null;

            InputStreamSource left = pair2[0];
            InputStreamSource right = pair2[1];
            RepoPath location = new RepoPath(handle, source.getRepository());

            Identified leftItem = refresher.create(location, false);
            Identified rightItem = refresher.create(location, false);
            pair = FileComparePair.createWithOptions(
                    leftItem, rightItem, left, right, null, null, renamed ? null : settings, !renamed, token);
            ComparedFile first = pair.getFirst();
            ComparedFile second = pair.getSecond();
            if (first.isBinary() || second.isBinary()) {
                eolNote = null;
            } else {
                eolNote = describeEol(first.getEncoding(), second.getEncoding());
            }
            return new CompareInput(pair, SelectionMode.NONE, SelectionMode.NONE);
        } catch (OperationCancelledException | WrappedCancelledException e) {
            throw new TaskCancelledException();
        } catch (NorteRexException e) {
            log.error(e.getMessage(), e);
            throw new IOException(e.getMessage());
        } finally {
            // session cannot be null here, since a failed creation threw before this try began.
            session.release();
            long duration = System.currentTimeMillis() - now;
            if (log.isDebugEnabled())
                log.debug("Reading repository contents for " + getContent() + " took " + duration + "ms.");
        }
    }

    public void appendEolNote(StringBuilder target) {
        if (eolNote == null)
            return;

        target.append(" (EOL: ");
        target.append(eolNote);
        target.append(")");
    }

    private String describeEol(LineEnding leftEol, LineEnding rightEol) {
        // Equal endings give one name; different ones give "left vs. right", and appendEolNote
        // wraps either form as " (EOL: ...)".
        if (leftEol == rightEol)
            return leftEol.toString();

        StringBuilder target = new StringBuilder();
        target.append(leftEol);
        target.append(" vs. ");
        target.append(rightEol);
        return target.toString();
    }
}
