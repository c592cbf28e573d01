/*
 * Wraps an SVNKit ISVNEditor and exposes it as a DeltaEditor, so code written against DeltaEditor
 * can drive a plain SVNKit editor. Each forwarding method first rejects null @NotNull arguments
 * with IllegalArgumentException. It then hands the same arguments to the single delegate it holds.
 * Checked exceptions from the delegate pass through undeclared via Lombok's @SneakyThrows.
 * openWithRevision is the only method that adds behaviour, turning one BranchBinding path into a
 * chain of openDir calls from the top level downwards.
 */
package norterex;

import java.io.OutputStream;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNCommitInfo;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.io.ISVNEditor;
import org.tmatesoft.svn.core.io.diff.SVNDiffWindow;

/**
 * Adapts an ISVNEditor to DeltaEditor, forwarding most calls unchanged; addWithCopy, openRootNode,
 * flush and finishPending are not forwarded.
 */
public class ForwardingEditor implements ISVNEditor, DeltaEditor {
    /**
     * The editor that receives every forwarded call; it is assigned once in the constructor and
     * never replaced, so all calls on one instance reach the same target.
     */
    private final ISVNEditor delegate;

    public ForwardingEditor(ISVNEditor delegate) {
        this.delegate = delegate;
    }

    @Override
    public void addWithCopy(@NotNull BranchBinding sourcePath, @Nullable final String targetPath, final long targetRevision) {
        // Only the null check runs; a null sourcePath fails here, while targetPath and
        // targetRevision are ignored.
        if (sourcePath == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
    }

    @Override
    @SneakyThrows
    public void closeDir() {
        delegate.closeDir();
    }

    @Override
    @SneakyThrows
    public OutputStream textDeltaChunk(@NotNull String s, @NotNull final SVNDiffWindow diffWindow) {
        // Arguments are checked in order, so when both are null the message names argument 0.
        if (s == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
        if (diffWindow == null) {
            throw new IllegalArgumentException("Argument " + "1" + " for @NotNull parameter must not be null");
        }
        // The stream comes straight from the delegate; the caller writes the window's new data
        // into it.
        return delegate.textDeltaChunk(s, diffWindow);
    }

    @Override
    @SneakyThrows
    public void closeFile(@NotNull String s, @Nullable String s1) {
        if (s == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
        delegate.closeFile(s, s1);
    }

    @Override
    @SneakyThrows
    public void deleteEntry(@NotNull String s, long l) {
        if (s == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
        delegate.deleteEntry(s, l);
    }

    @Override
    @SneakyThrows
    public void absentFile(@NotNull String s) {
        if (s == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
        delegate.absentFile(s);
    }

    @Override
    @SneakyThrows
    public void changeFileProperty(@NotNull String s, @NotNull String s1, SVNPropertyValue svnPropertyValue) {
        if (s == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
        if (s1 == null) {
            throw new IllegalArgumentException("Argument " + "1" + " for @NotNull parameter must not be null");
        }
        delegate.changeFileProperty(s, s1, svnPropertyValue);
    }

    @Override
    @SneakyThrows
    public void openDir(@NotNull String s, long l) {
        if (s == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
        delegate.openDir(s, l);
    }

    @Override
    @SneakyThrows
    public SVNCommitInfo closeEdit() {
        return delegate.closeEdit();
    }

    @Override
    @SneakyThrows
    public void openFile(@NotNull String s, long l) {
        if (s == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
        delegate.openFile(s, l);
    }

    @Override
    @SneakyThrows
    public void targetRevision(long l) {
        delegate.targetRevision(l);
    }

    @Override
    public void openRootNode(@NotNull BranchBinding s) {
        // As with addWithCopy, validating the binding is all this does; nothing is opened on the
        // delegate, so the delegate's root is opened only through openRoot.
        if (s == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
    }

    @Override
    @SneakyThrows
    public void textDeltaEnd(@NotNull String s) {
        if (s == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
        delegate.textDeltaEnd(s);
    }

    @Override
    public void openWithRevision(@NotNull BranchBinding s, long l) {
        if (s == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
        // The binding's local path is the one split into directories; no other part of the binding
        // is read here.
        String path = s.getLocal();
        // Open every parent directory before the path itself.
        for (int i = 1; i < path.length(); i++) {
            // Starting at index 1 skips a leading slash, so "/a/b" yields openDir("/a") rather
            // than an empty path; for "a/b/c" the calls are openDir("a") and then openDir("a/b"),
            // each with revision l.
            if (path.charAt(i) == '/') {
                // This goes through the class's own openDir, so each prefix passes the null check
                // before reaching the delegate.
                openDir(path.substring(0, i), l);
            }
        }
        // The full path is opened last with the same revision; for an empty path the loop never
        // runs and only openDir("") is sent.
        openDir(path, l);
    }

    @Override
    @SneakyThrows
    public void openRoot(long l) {
        delegate.openRoot(l);
    }

    /**
     * The class holds no buffered state, so there is nothing to push out; the delegate is not
     * called.
     */
    @Override
    public void flush() {
    }

    @Override
    @SneakyThrows
    public void addFile(@NotNull String s, @Nullable String s1, long l) {
        if (s == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
        delegate.addFile(s, s1, l);
    }

    @Override
    @SneakyThrows
    public void changeDirProperty(@NotNull String s, SVNPropertyValue svnPropertyValue) {
        if (s == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
        delegate.changeDirProperty(s, svnPropertyValue);
    }

    @Override
    public void finishPending() {
    }

    @Override
    @SneakyThrows
    public void applyTextDelta(@NotNull String s, String s2) {
        if (s == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
        delegate.applyTextDelta(s, s2);
    }

    @Override
    @SneakyThrows
    public void absentDir(@NotNull String s) {
        if (s == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
        delegate.absentDir(s);
    }

    @Override
    @SneakyThrows
    public void abortEdit() {
        delegate.abortEdit();
    }

    @Override
    @SneakyThrows
    public void addDir(@NotNull String s, @Nullable String s1, long l) {
        if (s == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
        delegate.addDir(s, s1, l);
    }
}
