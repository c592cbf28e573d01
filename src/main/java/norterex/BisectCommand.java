/*
 * Wraps the git bisect subcommands start, good, bad and reset. Each one runs through the inherited
 * run method with CommandListener.logging as the listener, and good and bad share one helper that
 * differs only in the verb.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BisectCommand extends FileCommand {
    public BisectCommand(@NotNull RepositoryRoot repository, @NotNull GitRunner gitRunner) {
        super(repository, gitRunner);
    }

    public void startBisect() {
        List<String> args = new ArrayList();
        args.add("start");
        this.run("bisect", args, CommandListener.logging);
    }

    public void markGood(@Nullable TextSource2 c) {
        this.markCommit(c, "good");
    }

    public void markBad(@Nullable TextSource2 c) {
        this.markCommit(c, "bad");
    }

    public void resetBisect() {
        List<String> args = new ArrayList();
        args.add("reset");
        this.run("bisect", args, CommandListener.logging);
    }

    /**
     * With a null commit no revision is appended, so git bisect marks the currently checked-out
     * commit.
     */
    private void markCommit(@Nullable TextSource2 c, String what) {
        List<String> args = new ArrayList();
        args.add(what);
        if (c != null) {
            args.add(c.getValue());
        }

        this.run("bisect", args, CommandListener.logging);
    }

}
