/*
 * Reads and writes a flat file of fixed 24-byte entries, each a 4-byte offset followed by a
 * 20-byte id, through one RandomAccessFile. Callers position with seekEntry or seekId, then read
 * or write fields in order, so the file pointer is state shared across calls. On opening, count
 * comes from the file length, less trailing entries whose id equals CommitHash.zeroRevision().
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.internal.wc.SVNFileUtil;

public class IndexFile {
    @Nullable
    private final RandomAccessFile file;
    private long count;

    @NotNull
    public static IndexFile open(File file) {
        IndexFile index = new IndexFile(file, true);
        return index;
    }

    @NotNull
    public static IndexFile create(File file) {
        IndexFile index = new IndexFile(file, false);
        return index;
    }

    
    /**
     * A GitException while counting or trimming closes the file and is swallowed, keeping whatever
     * count was reached.
     */
    private IndexFile(File file, boolean forRead) {
        this.file = openRaf(file, forRead);

        try {
            updateCount();
            trimTrailingEntries();
        } catch (GitException e) {
            close();
        }
    }

    public long getCount() {
        return count;
    }

    @SneakyThrows
    public void close() {
        if (null == file) return;
        try {
            file.close();
        } catch (IOException e) {
            throw GitException.wrap(e);
        }
    }

    @SneakyThrows
    public void seekEntry(long i) {
        try {
            file.seek(24L * i);
        } catch (IOException e) {
            throw GitException.wrap(e);
        }
    }

    public void seekId(long i) throws GitException {
        try {
            // Skips entry i's 4-byte offset: 24 * i + 4. For i = 2 that is byte 52.
            file.seek(24L * i + 4);
        } catch (IOException e) {
            throw GitException.wrap(e);
        }
    }

    public void updateCount() throws GitException {
        if (file == null) {
            count = 0;
        } else {
            try {
                // each entry takes 24 bytes
                count = file.length() / 24L;
            } catch (IOException e) {
                throw GitException.wrap(e);
            }
        }
    }

    @SneakyThrows
    public CommitHash readId() {
        byte[] buf = new byte[20];
        try {
            file.readFully(buf, 0, 20);
        } catch (IOException e) {
            throw GitException.wrap(e);
        }
        return CommitHash.fromRaw(buf);
    }

    @SneakyThrows
    public long readOffset() {
        try {
            return file.readInt();
        } catch (IOException e) {
            throw GitException.wrap(e);
        }
    }

    @SneakyThrows
    public void writeId(CommitHash id) {
        final byte[] buf = new byte[20];
        id.copyRawTo(buf, 0);
        try {
            file.write(buf);
        } catch (IOException e) {
            throw GitException.wrap(e);
        }
    }

    @SneakyThrows
    public void writeOffset(long offset) {
        try {
            // Only the low 32 bits are stored, and readOffset widens the signed int back.
            file.writeInt((int) offset);
        } catch (IOException e) {
            throw GitException.wrap(e);
        }
    }

    
    /**
     * Only count shrinks; the file keeps its length. One entry always remains: with three entries
     * whose last two ids are zero revisions, count ends at 1.
     */
    private void trimTrailingEntries() throws GitException {
        if (file == null) return;
        if (count == 0) {
            return;
        }
        seekId(count - 1);

        CommitHash id = readId();
        while (id.equals(CommitHash.zeroRevision()) && count > 1) {
            // trailing entry is zero; exclude it from the index
            count--;
            seekId(count - 1);
            id = readId();
        }
    }

    @Nullable
    @SneakyThrows
    private RandomAccessFile openRaf(File file, boolean forRead) {
        try {
            if (forRead && !file.exists()) {
                return null;
            }
            return forRead ?
                    SVNFileUtil.openRAFileForReading(file) :
                    SVNFileUtil.openRAFileForWriting(file, false);
        } catch (SVNException e) {
            throw GitException.wrap(e);
        }
    }
}
