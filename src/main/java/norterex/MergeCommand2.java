package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds "merge [--no-commit] head...", merging the given heads into the current branch.
 */
public class MergeCommand2 extends GitCliCommand {
    private boolean noCommit;
    private final List<RefOrCommitId> heads = new ArrayList<>();

    public MergeCommand2(FileOperationFactory repository, File workDir) {
        super(repository, workDir, "merge");
    }

    @Override
    protected ArgList addArgs(ArgList command) {
        if (noCommit)
            command.add("--no-commit");
        for (RefOrCommitId head : heads)
            command.add(head.getDisplayName());
        return command;
    }

    public MergeCommand2 setNoCommit(boolean noCommit) {
        this.noCommit = noCommit;
        return this;
    }

    public MergeCommand2 addHead(RefOrCommitId head) {
        heads.add(head);
        return this;
    }
}
