/*
 * Finishing step of a rebase action. It calls the owner's abortRebase, and when that returns true
 * it checks out the branch recorded in NorteRexConfig as the rebase finish ref and merges the
 * rebased HEAD into it. The progress monitor is split so abortRebase reports over 0 to 8 of 10 and
 * the checkout over 8 to 9. The step works on the environment and sink given to its constructor,
 * not the ones passed to process.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RebaseFinisher extends CancellableStep {

    final Changeset operation;

    final ClientEnvironment repository;

    final OutputLineSink rebaseSettings;

    final AbstractRebaseAction owner;

    RebaseFinisher(AbstractRebaseAction owner, Changeset operation, ClientEnvironment repository, OutputLineSink rebaseSettings ) {
        this.owner = owner;
        this.operation = operation;
        this.repository = repository;
        this.rebaseSettings = rebaseSettings;
    }

    @Override
    public boolean process( @NotNull final ClientEnvironment env, @NotNull final OutputLineSink sink, @NotNull final PathChangeListener listener, @NotNull final ProgressMonitor monitor, @NotNull final CancelToken cancel ) throws NorteRexException {
        // Called before the try, so an exception here skips the finally block and leaves the
        // stored finish ref in place.
        final boolean aborted = owner.abortRebase( operation, repository, rebaseSettings, RangedProgressMonitor.scaledSubRangeStarted( monitor, 0L, 8L, 10L ) );
        try {
            if ( aborted ) {
                // HEAD is resolved before the checkout moves it, so the merge brings the rebased
                // commit onto the recorded branch.
                final TextSource2 head = Assertions.checkNotNull( repository.getGitRepo().resolveHead() );
                final BranchName branch = NorteRexConfig.open( repository.getRepositoryDirectory(), repository.getGitCommand().getFs() ).getRebaseFinishRef();
                // The checkout and merge run only when the rebase stored a branch to finish on;
                // with none, only the cleanup in finally runs.
                if ( branch != null ) {
                    repository.getGitCheckoutCommand().checkout( branch, null, false, false, false, rebaseSettings.getOutputMode(), RangedProgressMonitor.scaledSubRangeStarted( monitor, 8L, 9L, 10L ) );
                    repository.getGitMergeCommand().merge( new LabeledValue( head ), true, true, true, false, null, rebaseSettings.getOutputMode() );
                    CommitMessageFormatter.applyTo( repository.getGitRepo() );
                }
            }
        }
        finally {
            // the stored branch is reset in any case
            final NorteRexConfig config = NorteRexConfig.open( repository.getRepositoryDirectory(), repository.getGitCommand().getFs() );
            config.setRebaseFinishRef( null );
            config.save();
        }
        return true;
    }

}
