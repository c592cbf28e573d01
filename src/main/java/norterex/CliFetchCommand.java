package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Builds "fetch [--update-head-ok] path refspec...", copying refs of the repository at path into
 * this one.
 */
public class CliFetchCommand extends GitCliCommand {
    private String path;
    private final List<String> patterns = new ArrayList<>();
    private boolean updateHeadOk;

    public CliFetchCommand(FileOperationFactory repository, File workDir) {
        super(repository, workDir, "fetch");
    }

    @Override
    protected ArgList addArgs(ArgList command) {
        if (updateHeadOk)
            command.add("--update-head-ok");
        command.add(path);
        for (String pattern : patterns)
            command.add(pattern);
        return command;
    }

    public CliFetchCommand setPath(String path) {
        this.path = path;
        return this;
    }

    public CliFetchCommand setPatterns(Collection<String> patterns) {
        this.patterns.clear();
        this.patterns.addAll(patterns);
        return this;
    }

    /**
     * Allows the fetch to update the branch that is checked out.
     */
    public CliFetchCommand setSparse(boolean updateHeadOk) {
        this.updateHeadOk = updateHeadOk;
        return this;
    }
}
