/*
 * Finds the Git or Mercurial repository that contains a file and opens its log. The static
 * resolveRepository does the lookup for this action and for the blame and DeepGit actions. It
 * returns the type, the root and the file's path relative to that root. executeWith resolves
 * against the head branch. Then, on the UI thread, it asks the repository controller to show the
 * log; for Git it can preselect a commit parsed from path.
 */
package norterex;

import lombok.SneakyThrows;
import java.io.File;

import com.miratra.norterex.UpdateManager;

import org.eclipse.jgit.lib.Config;
import org.eclipse.jgit.lib.ConfigConstants;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class RepositoryResolveAction
    extends ActionSupport
{
    private final File file;
    /**
     * When set and the file is itself a Git root, the root of an enclosing repository above it is
     * used instead.
     */
    private final boolean recursive;
    /**
     * Text parsed as a commit SHA to preselect in the Git log. If it is null or unparsable, the
     * log opens with nothing selected.
     */
    private final String path;
    private final VcsType2 type;
    private final UpdateManager repository;
    private final EdtHolder context;

    /**
     * Both roots are searched on every call. Git is searched with an FS built from the configured
     * Git executable. Returns null when neither root exists.
     */
    @Nullable
    @SneakyThrows
    public static ResolvedRepo resolveRepository( @NotNull File file, boolean recursive, @Nullable VcsType2 type,
                                                  @NotNull UpdateManager repository, @NotNull DialogParent parent , @NotNull Pathed selection)
    {
        final FS fs =
            GitExecutable.createFs( repository.getAppContext().getSettings().getGitSettings().getGitExe() );

        File gitRoot = GitRepositoryHandle.findRepositoryRoot( file, fs );
        File hgRoot = HgRepository.findValidRoot( file );

        if ( gitRoot == null && hgRoot == null ) {
            return null;
        }

        // Mercurial wins when it is the only root or when the caller forces HG. Otherwise Git is
        // used even when both roots exist; for example, with both found and type null, resolution
        // continues as Git.
        if ( hgRoot != null && ( gitRoot == null || type == VcsType2.HG ) ) {
            UnixPath ref = Assertions.checkNotNull( PathUtils2.relativize( hgRoot, file ) );
            return new ResolvedRepo( VcsType2.HG, hgRoot, ref );
        }

        // gitRoot can't be null here, because a missing Git root means hgRoot was set and the
        // branch above already returned. With no enclosing root above, the file's own root stays.
        if ( recursive && gitRoot.equals( file ) ) {
            File parentRoot = GitRepositoryHandle.findRepositoryRoot( file.getParentFile(), fs );
            if ( parentRoot != null ) {
                gitRoot = parentRoot;
            }
        }

        Config jgitConfig = GitRepositoryHandle.getRepositoryConfig( gitRoot, fs );

        Changeset m = RepoPath.of( gitRoot, PathUtils2.relativize( gitRoot, file ) );

        try {
            // An invalid core.ignorecase value aborts with NorteRexException rather than falling
            // back to a default.
            boolean ignoreCase = jgitConfig.getBoolean( "core", "ignorecase", false );
            // When core.ignorecase is unset or false, the path computed from the file system is
            // returned unchanged.
            if ( !ignoreCase ) {
                return new ResolvedRepo( VcsType2.GIT, gitRoot, m.getRepoPath() );
            }
        }
        catch ( IllegalArgumentException ex ) {
            throw new NorteRexException( ex );
        }

        // case-insensitive configuration: resolve the path as the repository stores it
        try ( ClientEnvironment environment =
                  repository.getMainPresenter().getEnvironmentServices().createEnvironment( m.getRoot(), 0, false, parent ) ) {
            // The environment is opened for this lookup only; try-with-resources closes it after
            // findPathInCommit returns.
            UnixPath gitPath = environment.getGitRepo().findPathInCommit( m.getRepoPath(), selection );
            return new ResolvedRepo( VcsType2.GIT, gitRoot, gitPath );
        }
    }

    public RepositoryResolveAction( @NotNull File file, boolean recursive, @Nullable String path, @Nullable VcsType2 type,
                                    @NotNull UpdateManager repository, @NotNull EdtHolder context )
    {
        super( context );

        // Only null, GIT or HG are accepted as a forced type.
        Assertions.check( type == null || type == VcsType2.GIT || type == VcsType2.HG );

        this.file = file;
        this.recursive = recursive;
        this.path = path;
        this.type = type;
        this.context = context;
        this.repository = repository;
    }

    @Override
    @Nullable
    protected EdtResult executeWith( @NotNull ProgressMonitor monitor, @NotNull CancelToken cancelToken,
                                            @NotNull DialogParent parent )
    {
        // The log always resolves paths against the head branch.
        ResolvedRepo repo = resolveRepository( file, recursive, type, repository, parent, BranchName.head );
        if ( repo == null ) {
            return dialogParent -> Dialogs.showErrorAsync( "Log", "Could not find the repository root.",
                                                           "The repository root could neither be found in\n\n" + PathUtils.getNonBreakingName(
                                                               file )
                                                               + "\n\nnor in its parent directories. Maybe the directory has been removed outside " + AppLocations.getSecondaryPath() + "?",
                                                           false, dialogParent );
        }

        VcsType2 vcsType = repo.getType();
        Changeset ref = RepoPath.of( repo.getRoot(), repo.getRef() );

        // Built before switching threads so that the controller receives this action's monitor and
        // cancel token.
        final BackgroundTaskScheduler bts =
            new BackgroundTaskScheduler( repository.getTaskContext(), monitor, cancelToken, context );

        // syncExec keeps this method waiting until the controller calls have run on the UI thread.
        UiThread.syncExec( () -> {
            if ( vcsType == VcsType2.HG ) {
                repository.getRepositoryController().visit( ref, OptionalRevision.NONE, bts, context );
            }
            else {
                Assertions.check( vcsType == VcsType2.GIT );
                ResultPair p;

                TextSource2 line = null;
                try {
                    if (false) throw (NorteRexException) null;
                    line = path != null ? ObjectIds.parseSha( path ) : null;
                } catch ( NorteRexException ex ) {
                    // open without a selected commit
                }
                // EMPTY is used when no commit was parsed; otherwise the parsed commit is wrapped
                // as the preselection.
                p = line != null ? new ResultPair( new LabeledValue( line ), null ) : ResultPair.EMPTY;
                repository.getRepositoryController().onChange( ref, p, bts, context );
            }
        } );
        // After the log is handed off there is nothing left for the event thread, so no follow-up
        // is returned.
        return null;
    }
}
