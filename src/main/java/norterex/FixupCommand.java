package norterex;

import org.jetbrains.annotations.NotNull;

public final class FixupCommand {

    public final TextSource2 commit;
    public final GitCommitInfo info;
    public final boolean pick;

    public FixupCommand(@NotNull TextSource2 commit, @NotNull GitCommitInfo branch, boolean fixup) {
        this.commit = commit;
        this.info = branch;
        this.pick = fixup;
    }
}
