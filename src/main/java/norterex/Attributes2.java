/*
 * Holds the content source of one entry: a stream given directly, a blob read lazily from a
 * repository revision, or a stream that wraps another instance's source. openStream opens the blob
 * on its first call and keeps it. getChecksumStream layers a checksum stream over that stream
 * once, and getDigest can read a digest only after that. close closes the outermost stream that
 * was created.
 */
package norterex;

import java.io.Closeable;
import java.io.InputStream;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.internal.wc.SVNFileUtil;
import org.tmatesoft.svn.core.internal.wc.admin.SVNChecksumInputStream;

public class Attributes2 implements Closeable {
    /**
     * Shared instance over SVNFileUtil's dummy input stream, with no repository or revision.
     */
    public static final Attributes2 EMPTY = ofStream(SVNFileUtil.DUMMY_IN);
    @Nullable
    private CommitHash revision;
    @Nullable
    private GitSvnRepository repository;
    @Nullable
    private InputStream stream;
    private boolean wrapped;
    @Nullable
    private SVNChecksumInputStream checksumStream;

    public static Attributes2 ofStream(@NotNull final InputStream stream) {
        return new Attributes2(stream, null, null, false);
    }

    /**
     * Copies the repository and revision of attrs but marks the result wrapped, so
     * hasRepositorySource reports false for it.
     */
    public static Attributes2 wrapStream(@NotNull final InputStream stream, @NotNull final Attributes2 attrs) {
        return new Attributes2(stream, attrs.repository, attrs.revision, true);
    }

    public static Attributes2 ofRevision(@NotNull final GitSvnRepository repository, @NotNull final CommitHash node) {
        return new Attributes2(null, repository, node, false);
    }

    private Attributes2(@Nullable final InputStream stream, @Nullable final GitSvnRepository repository, @Nullable final CommitHash node, boolean wrapped) {
        this.stream = stream;
        this.repository = repository;
        this.revision = node;
        this.wrapped = wrapped;
    }

    /**
     * True only for instances built by ofRevision: not wrapped, with both repository and revision
     * set.
     */
    public boolean hasRepositorySource() {
        return !wrapped && revision != null && repository != null;
    }

    @Nullable
    public CommitHash getRevision() {
        return revision;
    }

    @Nullable
    public InputStream openStream() {
        // The blob is opened once and cached for later calls; a stream given at construction is
        // never replaced.
        if (stream == null && revision != null && repository != null) {
            stream = repository.openBlob(revision);
        }
        return stream;
    }

    @Nullable
    public SVNChecksumInputStream getChecksumStream() {
        if (checksumStream == null) {
            InputStream in = openStream();
            if (in != null) {
                checksumStream = new SVNChecksumInputStream(in, null);
            }
        }
        return checksumStream;
    }

    /**
     * Returns null until getChecksumStream has created the checksum stream.
     */
    public String getDigest() {
        return checksumStream != null ? checksumStream.getDigest() : null;
    }

    @Override
    @SneakyThrows
    public void close() {
        // Only the outermost stream is closed here: the checksum stream when it exists, otherwise
        // the raw stream.
        if (checksumStream != null) {
            checksumStream.close();
        } else if (stream != null) {
            stream.close();
        }
    }
}
