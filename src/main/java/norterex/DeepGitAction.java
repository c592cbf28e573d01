/*
 * Resolves the repository that holds a file and builds a blame frame for it on the UI thread. It
 * returns a follow-up that either opens the frame or shows an error. Unlike BlameAction it doesn't
 * branch on the repository type. The frame is built from the root, the file's path relative to
 * that root, and the optional line and commit.
 */
package norterex;

import java.io.File;

import com.miratra.norterex.UpdateManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DeepGitAction
    extends ActionSupport
{
    private final File file;
    private final Integer lineNumber;
    private final TextSource2 commit;
    private final UpdateManager repository;
    private final EdtHolder context;

    public DeepGitAction( @NotNull File file, @Nullable Integer lineNumber, @Nullable TextSource2 commit, @NotNull UpdateManager repository, @NotNull EdtHolder context )
    {
        super( context );
        this.file = file;
        this.lineNumber = lineNumber;
        this.commit = commit;
        this.repository = repository;
        this.context = context;
    }

    @Override
    @Nullable
    protected EdtResult executeWith( @NotNull ProgressMonitor monitor, @NotNull CancelToken cancelToken,
                                            @NotNull DialogParent parent )
    {
        ResolvedRepo repo = RepositoryResolveAction.resolveRepository( file, false, null, repository, parent,
                                                                       commit != null ? new LabeledValue( commit ) : BranchName.head );
        // No root was found above the file, so the follow-up shows the DeepGit error dialog, which
        // names the file.
        if ( repo == null ) {
            return dialogParent -> Dialogs.showErrorAsync( "DeepGit", "Could not find the repository root.",
                                                           "The repository root could neither be found in\n\n" + PathUtils.getNonBreakingName(
                                                               file )
                                                               + "\n\nnor in its parent directories. Maybe the directory has been removed outside " + AppLocations.getSecondaryPath() + "?",
                                                           false, dialogParent );
        }

        Changeset ref = RepoPath.of( repo.getRoot(), repo.getRef() );
        // syncEvaluate blocks this background method until the UI thread returns the frame built
        // by createBlame.
        ContentFrame fr =
            (ContentFrame)UiThread.syncEvaluate( () -> BlameSupport.createBlame( ref, lineNumber, commit, repository.getMainPresenter() ), null );
        // A null frame means there is nothing to open, so the action returns no follow-up at all.
        if ( fr == null ) {
            return null;
        }

        // The follow-up opens the frame and brings it to the front, as the request came from outside.
        return dialogParent -> fr.openShell( true );
    }
}
