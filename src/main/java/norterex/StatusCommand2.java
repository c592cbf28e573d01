/*
 * Runs the sgstatus command against a repository and decodes its status characters. status
 * executes the command with that extension configured and streams the output through a
 * StatusParser. The parser calls back into this object for the repository and for parseIndexStatus
 * and parseStatus. status then returns a ScanFactory covering the root at infinite depth.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class StatusCommand2
{
    /**
     * Package-visible so StatusParser can resolve each reported path against the repository root.
     */
    final HgRepository repository;
    private final TaskContext settings;

    public static StatusCommand2 create(HgRepository repository, ContextHolder handle) {
        return new StatusCommand2(repository, handle.getHandle());
    }

    private StatusCommand2(@NotNull HgRepository repository, TaskContext settings) {
        this.repository = repository;

        this.settings = settings;
    }

    public ScanFactory status(StatusListener2 listener) {
        HgCommand command = new HgCommand("sgstatus", this.repository.getState());
        command.addExtensionConfig("sgstatus");
        command.execute(new StatusParser(this, listener));
        ScanFactory scanner = new ScanFactory();
        // The returned scope is always the whole tree from the root, whatever the command printed.
        scanner.addStatus(UnixPath.ROOT, DepthLevel.INFINITY);
        return scanner;
    }

    /**
     * Decodes the index column of the lines StatusParser reports through onStatusChange. Any other
     * character, for example 'A' or 'M', throws RegistrationException carrying that character.
     */
    static FileStatus parseIndexStatus(char status) {
        switch(status) {
            case '!':
                return FileStatus.MISSING;
            case '?':
                return FileStatus.UNTRACKED;
            case 'C':
                return FileStatus.TRACKED;
            case 'I':
                return FileStatus.IGNORED;
            default:
                throw new RegistrationException(String.valueOf(status));
        }
    }

    /**
     * The worktree column decides first: a space hands the choice to the index column, while X and
     * Y mean conflict and merged whatever the index holds. For example, index M with worktree
     * space gives MODIFIED, and index M with worktree X gives CONFLICT.
     */
    static StatusType parseStatus(char index, char worktree) {
        switch(worktree) {
            case ' ':
                switch(index) {
                    case '!':
                        return StatusType.MISSING;
                    case '?':
                        return StatusType.UNTRACKED;
                    case 'A':
                        return StatusType.ADDED;
                    case 'C':
                        return StatusType.UNCHANGED;
                    case 'I':
                        return StatusType.IGNORED;
                    case 'M':
                        return StatusType.MODIFIED;
                    case 'O':
                        return StatusType.COPIED;
                    case 'R':
                        return StatusType.REMOVED;
                    default:
                        throw new RegistrationException(String.valueOf(index));
                }
            case 'X':
                return StatusType.CONFLICT;
            case 'Y':
                return StatusType.MERGED;
            default:
                throw new RegistrationException(String.valueOf(index));
        }
    }
}
