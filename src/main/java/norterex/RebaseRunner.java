/*
 * Connects the commit rearrangement to the auto-stash flow of AutoStashOperation: its
 * performOperation callback calls back into the owning operation's rebaseCommits. It then writes
 * the result into the array that executeCommand reads after execute returns.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RebaseRunner extends AutoStashOperation {
    final TextSource2[] resultHolder;
    final ClientEnvironment env;
    final GitRepositoryHandle repository;
    final TextSource2 head;
    final AbstractCommitRearrangeOperation owner;

    RebaseRunner(AbstractCommitRearrangeOperation host, String title, ClientEnvironment environment, CommandListener address, boolean disposable, boolean extraFlag, ProgressMonitor down, StashSettingsProvider stash, DialogParent parent, TextSource2[] result, ClientEnvironment env, GitRepositoryHandle repository, TextSource2 head) {
       super(title, environment, address, disposable, extraFlag, down, stash, parent);
       this.owner = host;
       this.resultHolder = result;
       this.env = env;
       this.repository = repository;
       this.head = head;
    }

    @Override
    protected void performOperation(boolean scp, @NotNull ClientEnvironment environment, CommandListener observer, ProgressMonitor progress) throws NorteRexException {
       // The scp flag and the environment parameter are ignored; the environment and repository
       // stored at construction are passed instead.
       this.resultHolder[0] = this.owner.rebaseCommits(observer, progress, this.env, this.repository, this.head);
    }
 }
