/*
 * Result of repository resolution: the version control type, the root directory, and the file's
 * path relative to that root. All three are marked non-null and none can change after
 * construction.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public class ResolvedRepo
{
    private final VcsType2 type;
    private final File root;
    private final UnixPath ref;

    public ResolvedRepo( @NotNull VcsType2 type, @NotNull File root, @NotNull UnixPath ref )
    {
        this.type = type;
        this.root = root;
        this.ref = ref;
    }

    @NotNull
    public VcsType2 getType()
    {
        return this.type;
    }

    @NotNull
    public File getRoot()
    {
        return this.root;
    }

    @NotNull
    public UnixPath getRef()
    {
        return this.ref;
    }
}
