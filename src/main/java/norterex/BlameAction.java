/*
 * Resolves the repository that holds a file and passes a blame request to the task for that
 * repository's type. The result is a follow-up to run on the event thread. executeWith first calls
 * RepositoryResolveAction.resolveRepository, then runs the Mercurial or the Git blame task with
 * the stored optional line and commit.
 */
package norterex;

import java.io.File;

import com.miratra.norterex.UpdateManager;
import com.miratra.norterex.Workspace;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class BlameAction
    extends ActionSupport
{
    /**
     * Package-visible so that NoRepositoryReporter can name this file in its error message.
     */
    final File file;
    private final Integer lineNumber;
    private final TextSource2 commit;
    private final UpdateManager repository;
    private final EdtHolder context;

    public BlameAction( @NotNull File file, @Nullable Integer lineNumber, @Nullable TextSource2 commit, @NotNull UpdateManager repository, @NotNull EdtHolder context )
    {
        super( context );
        this.file = file;
        this.lineNumber = lineNumber;
        this.commit = commit;
        this.repository = repository;
        this.context = context;
    }

    @Override
    protected EdtResult executeWith( @NotNull ProgressMonitor monitor, @NotNull CancelToken cancelToken,
                                            @NotNull DialogParent parent ) throws TaskCancelledException
    {
        ResolvedRepo repo = RepositoryResolveAction.resolveRepository( file, false, null, repository, parent,
                                                                       commit != null ? new LabeledValue( commit ) : BranchName.head );
        // No Git or Mercurial root was found above the file, so the result shows an error dialog
        // instead of a blame.
        if ( repo == null ) {
            return new NoRepositoryReporter( this );
        }

        VcsType2 vcsType = repo.getType();
        Changeset ref = RepoPath.of( repo.getRoot(), repo.getRef() );

        if ( vcsType == VcsType2.HG ) {
            RepositoryServices viewController = repository.getViewController();
            return new MercurialBlameTask( ref, lineNumber, commit, viewController, viewController, context )
                .run( monitor, cancelToken );
        }

        if ( vcsType == VcsType2.GIT ) {
            Workspace mainPresenter = repository.getMainPresenter();
            return new GitBlameTask( ref, lineNumber, commit, mainPresenter, context )
                .run( monitor, cancelToken );
        }

        // Any type other than Mercurial or Git ends here with a RegistrationException.
        throw new RegistrationException();
    }
}
