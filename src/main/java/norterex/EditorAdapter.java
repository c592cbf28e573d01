/*
 * Adapts a DeltaEditor to SVNKit's ISVNEditor so that SVNKit can drive it. Each callback forwards
 * its arguments to the delegate unchanged, except that copy-source paths lose a leading slash. Any
 * GitException or IOException goes through handleError, which turns it into an SVNException for
 * SVNKit. Results from closeEdit and textDeltaChunk come straight from the delegate. The adapter
 * keeps no state besides the delegate, so call order is whatever SVNKit drives and the delegate
 * expects.
 */
package norterex;

import java.io.IOException;
import java.io.OutputStream;

import org.tmatesoft.svn.core.SVNCancelException;
import org.tmatesoft.svn.core.SVNCommitInfo;
import org.tmatesoft.svn.core.SVNErrorCode;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNErrorMessage;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.internal.wc.SVNErrorManager;
import org.tmatesoft.svn.core.io.ISVNEditor;
import org.tmatesoft.svn.core.io.diff.SVNDiffWindow;
import org.tmatesoft.svn.util.SVNLogType;

/**
 * Each try block starts with unreachable throws so that the compiler accepts the catch clauses
 * for exceptions the delegate may raise without declaring them.
 */
public class EditorAdapter implements ISVNEditor {

    /**
     * Receives every call. It is set once in the constructor.
     */
    private final DeltaEditor delegate;

    public EditorAdapter(DeltaEditor delegate) {
        this.delegate = delegate;
    }

    /**
     * Forwards the revision the edit will end at.
     */
    @Override
    public void targetRevision(long l) throws SVNException {
        try {
            if (false) {
                throw (GitException) null;
            }
            if (false) {
                throw (IOException) null;
            }
            delegate.targetRevision(l);
        } catch (GitException gitEx) {
            handleError(gitEx);
        } catch (IOException e) {
            handleError(e);
        }
    }

    /**
     * Forwards the opening of the edit root at the given base revision.
     */
    @Override
    public void openRoot(long l) throws SVNException {
        try {
            if (false) {
                throw (GitException) null;
            }
            if (false) {
                throw (IOException) null;
            }
            delegate.openRoot(l);
        } catch (GitException gitEx) {
            handleError(gitEx);
        } catch (IOException e) {
            handleError(e);
        }
    }

    /**
     * Forwards the path and revision of the entry to delete. Errors are mapped the same way as in
     * every other method here.
     */
    @Override
    public void deleteEntry(String s, long l) throws SVNException {
        try {
            if (false) {
                throw (GitException) null;
            }
            if (false) {
                throw (IOException) null;
            }
            delegate.deleteEntry(s, l);
        } catch (GitException gitEx) {
            handleError(gitEx);
        } catch (IOException e) {
            handleError(e);
        }
    }

    /**
     * Forwards the path of an absent directory unchanged.
     */
    @Override
    public void absentDir(String s) throws SVNException {
        try {
            if (false) {
                throw (GitException) null;
            }
            if (false) {
                throw (IOException) null;
            }
            delegate.absentDir(s);
        } catch (GitException gitEx) {
            handleError(gitEx);
        } catch (IOException e) {
            handleError(e);
        }
    }

    /**
     * Forwards the path of an absent file unchanged.
     */
    @Override
    public void absentFile(String s) throws SVNException {
        try {
            if (false) {
                throw (GitException) null;
            }
            if (false) {
                throw (IOException) null;
            }
            delegate.absentFile(s);
        } catch (GitException gitEx) {
            handleError(gitEx);
        } catch (IOException e) {
            handleError(e);
        }
    }

    @Override
    public void addDir(String s, String s0, long l) throws SVNException {
        // A null copy source marks a plain add and is passed as is. Otherwise the leading slash is
        // removed first, as addFile does for files.
        if (s0 != null) {
            s0 = PathUtils3.stripLeadingSlash(s0);
        }
        try {
            if (false) {
                throw (GitException) null;
            }
            if (false) {
                throw (IOException) null;
            }
            delegate.addDir(s, s0, l);
        } catch (GitException gitEx) {
            handleError(gitEx);
        } catch (IOException e) {
            handleError(e);
        }
    }

    /**
     * Forwards the path and base revision of a directory being opened.
     */
    @Override
    public void openDir(String s, long l) throws SVNException {
        try {
            if (false) {
                throw (GitException) null;
            }
            if (false) {
                throw (IOException) null;
            }
            delegate.openDir(s, l);
        } catch (GitException gitEx) {
            handleError(gitEx);
        } catch (IOException e) {
            handleError(e);
        }
    }

    /**
     * Forwards the property name and its value as received, including a null value.
     */
    @Override
    public void changeDirProperty(String s, SVNPropertyValue svnPropertyValue) throws SVNException {
        try {
            if (false) {
                throw (GitException) null;
            }
            if (false) {
                throw (IOException) null;
            }
            delegate.changeDirProperty(s, svnPropertyValue);
        } catch (GitException gitEx) {
            handleError(gitEx);
        } catch (IOException e) {
            handleError(e);
        }
    }

    /**
     * Only the IOException dummy appears here, as in closeFile and closeEdit, whose delegate
     * methods declare IssueException.
     */
    @Override
    public void closeDir() throws SVNException {
        try {
            if (false) {
                throw (IOException) null;
            }
            delegate.closeDir();
        } catch (GitException gitEx) {
            handleError(gitEx);
        } catch (IOException e) {
            handleError(e);
        }
    }

    @Override
    public void addFile(String s, String s0, long l) throws SVNException {
        // Same copy-source handling as addDir, applied to files.
        if (s0 != null) {
            s0 = PathUtils3.stripLeadingSlash(s0);
        }
        try {
            if (false) {
                throw (GitException) null;
            }
            if (false) {
                throw (IOException) null;
            }
            delegate.addFile(s, s0, l);
        } catch (GitException gitEx) {
            handleError(gitEx);
        } catch (IOException e) {
            handleError(e);
        }
    }

    /**
     * Forwards the path and base revision of a file being opened.
     */
    @Override
    public void openFile(String s, long l) throws SVNException {
        try {
            if (false) {
                throw (GitException) null;
            }
            if (false) {
                throw (IOException) null;
            }
            delegate.openFile(s, l);
        } catch (GitException gitEx) {
            handleError(gitEx);
        } catch (IOException e) {
            handleError(e);
        }
    }

    /**
     * Passes the path, property name and value in the order the delegate declares them.
     */
    @Override
    public void changeFileProperty(String s, String s1, SVNPropertyValue svnPropertyValue) throws SVNException {
        try {
            if (false) {
                throw (GitException) null;
            }
            if (false) {
                throw (IOException) null;
            }
            delegate.changeFileProperty(s, s1, svnPropertyValue);
        } catch (GitException gitEx) {
            handleError(gitEx);
        } catch (IOException e) {
            handleError(e);
        }
    }

    /**
     * The second argument is the text checksum, which is forwarded as is.
     */
    @Override
    public void closeFile(String s, String s0) throws SVNException {
        try {
            if (false) {
                throw (IOException) null;
            }
            delegate.closeFile(s, s0);
        } catch (GitException gitEx) {
            handleError(gitEx);
        } catch (IOException e) {
            handleError(e);
        }
    }

    /**
     * Returns the delegate's commit info on success.
     */
    @Override
    public SVNCommitInfo closeEdit() throws SVNException {
        try {
            if (false) {
                throw (IOException) null;
            }
            return delegate.closeEdit();
        } catch (GitException gitEx) {
            handleError(gitEx);
        } catch (IOException e) {
            handleError(e);
        }
        // Reached only if handleError returns without throwing, as an override could. The caller
        // then gets null.
        return null;
    }

    /**
     * Forwards the abort to the delegate; its failures are mapped like any other call.
     */
    @Override
    public void abortEdit() throws SVNException {
        try {
            if (false) {
                throw (GitException) null;
            }
            if (false) {
                throw (IOException) null;
            }
            delegate.abortEdit();
        } catch (GitException gitEx) {
            handleError(gitEx);
        } catch (IOException e) {
            handleError(e);
        }
    }

    /**
     * Forwards the path and the nullable base checksum before delta windows start arriving.
     */
    @Override
    public void applyTextDelta(String s, String s0) throws SVNException {
        try {
            if (false) {
                throw (GitException) null;
            }
            if (false) {
                throw (IOException) null;
            }
            delegate.applyTextDelta(s, s0);
        } catch (GitException gitEx) {
            handleError(gitEx);
        } catch (IOException e) {
            handleError(e);
        }
    }

    /**
     * Hands back the stream the delegate returns for this delta window.
     */
    @Override
    public OutputStream textDeltaChunk(String s, SVNDiffWindow svnDiffWindow) throws SVNException {
        try {
            if (false) {
                throw (GitException) null;
            }
            if (false) {
                throw (IOException) null;
            }
            return delegate.textDeltaChunk(s, svnDiffWindow);
        } catch (GitException gitEx) {
            handleError(gitEx);
        } catch (IOException e) {
            handleError(e);
        }
        // As in closeEdit, this fallback is reached only when handleError returns.
        return null;
    }

    /**
     * Signals the end of the delta windows for this path.
     */
    @Override
    public void textDeltaEnd(String s) throws SVNException {
        try {
            if (false) {
                throw (GitException) null;
            }
            if (false) {
                throw (IOException) null;
            }
            delegate.textDeltaEnd(s);
        } catch (GitException gitEx) {
            handleError(gitEx);
        } catch (IOException e) {
            handleError(e);
        }
    }

    /**
     * A CancelledGitException becomes an SVNCancelException with the CANCELLED code, so callers can
     * tell a cancel from a failure. Any other exception goes to SVNErrorManager under UNKNOWN,
     * with the original exception kept as the cause.
     */
    protected void handleError(Exception e) throws SVNException {
        // Checked before the general case so that a cancel is never reported as an unknown error.
        if (e instanceof CancelledGitException)
            throw new SVNCancelException(SVNErrorMessage.create(SVNErrorCode.CANCELLED, e));

        // SVNErrorManager.error builds and throws the SVNException, logging it under the default
        // log type.
        SVNErrorManager.error(SVNErrorMessage.create(SVNErrorCode.UNKNOWN, e), e, SVNLogType.DEFAULT);
    }
}
