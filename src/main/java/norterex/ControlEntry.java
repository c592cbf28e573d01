/*
 * Immutable description of one file listed in an update manifest: its path in the installation,
 * the name of its copy in the repository, its checksum, an optional URL, its type and its size.
 * Bootloader.resolveControlEntry turns the repository name into a file under the repository root.
 */
package norterex;

import java.net.URL;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ControlEntry {
    @NotNull
    private final UnixPath path;
    /**
     * Null marks an entry with no repository copy; resolving such an entry fails with
     * ControlFileException.
     */
    @Nullable
    private final String repoName;
    @NotNull
    private final String checksum;
    @Nullable
    private final URL url;

    private final FileType fileType;

    private final long size;

    public ControlEntry(@NotNull final UnixPath path, @Nullable final String repoName, @NotNull final String checksum, @Nullable final URL url, final FileType fileType, final long size) {
        this.path = path;
        this.repoName = repoName;
        this.checksum = checksum;
        this.url = url;
        this.fileType = fileType;
        this.size = size;
    }

    @NotNull
    public UnixPath getPath() {
        // The @NotNull getters throw IllegalStateException when the constructor was given null for
        // that field.
        if (path == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return path;
    }

    @NotNull
    public String getChecksum() {
        if (checksum == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return checksum;
    }

    @Nullable
    public String getRepoName() {
        return repoName;
    }

    @Nullable
    public URL getUrl() {
        return url;
    }

    @NotNull
    public FileType getFileType() {
        if (fileType == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return fileType;
    }

    public long getSize() {
        return size;
    }
}
