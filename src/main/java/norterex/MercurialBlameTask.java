/*
 * Computes a blame for one file at a revision and wraps it in a view. blame opens a command
 * session, annotates the file and loads the commits of every revision named in the result in one
 * call. It then builds a CommitGraph2 whose single node holds one line per annotated line, each
 * pointing at a FileRevisionEntry shared by all lines of the same commit. The session is released
 * before the view is created on the UI thread. executeWith returns a BlameEdtAction that opens the
 * view and selects the requested line.
 */
package norterex;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MercurialBlameTask extends ContextCommand
{
  private final Changeset file;
  final Integer line;
  private final TextSource2 revision;
  private final RevisionResolver repo;
  private final RepositoryViewContext progress;

  @Nullable
  public static CommitDiffFlow blame( @NotNull Changeset file, @Nullable TextSource2 revision, @NotNull RevisionResolver repo,
    @NotNull ProgressMonitor monitor, @NotNull CancelToken cancel, @NotNull DialogParent parent, @NotNull RepositoryViewContext context )
    throws NorteRexException
  {
    log.debug( "Blaming '" + file + "'." );

    final CommandSession commands = repo.resolve( file.getRoot(), 0, parent );
    final CommitGraph2 graph;
    final String encoding;
    try
    {
      final HgRepository hgr = commands.getSession();

      // A null revision means the head revision.
      if ( revision == null ) revision = hgr.requireHeadRevision();

      final List attrs = new ArrayList();
      commands.getAnnotator().annotate( file.getRepoPath(), revision, new BlameLineCollector( attrs ) );

      // preload all the commits now
      final Set revIds = new HashSet();
      final int rev = hgr.getRevisionNumber( revision );
      Assertions.check( rev >= 0 );
      // The blamed revision is added so its commit is loaded even if no annotated line comes from
      // it.
      revIds.add( rev );
      for ( AttributeResult ln : (List<AttributeResult>) attrs )
      {
        revIds.add( ln.getFirst() );
      }

      final Map commitsForRevs = CommitLoader.loadCommitsByRevision( hgr, revIds, hgr.getRootDirectory() );

      final Map refToRev = new HashMap();
      final FileRevisionEntry currentRev = new FileRevisionEntry( rev, file.getRepoPath(), (BranchRef) commitsForRevs.get( rev ) );
      // The blamed revision gets its entry up front, so lines from that same commit reuse it.
      refToRev.put( revision, currentRev );

      final CommitGraph2 fileGraph = new CommitGraph2( true );
      final AnnotateLines firstLink = fileGraph.addNode( currentRev );
      for ( AttributeResult ln : (List<AttributeResult>) attrs )
      {
        final int srcRev = (Integer) Assertions.checkNotNull( ln.getFirst() );
        final UnixPath srcFile = (UnixPath) ln.getSecond();
        final BranchRef srcCommit = (BranchRef) commitsForRevs.get( srcRev );
        final TextSource2 refSpec = srcCommit.getRevision();
        final String refText = (String) ln.getThird();

        // There is one FileRevisionEntry per commit id, and the assertion requires a commit to always map
        // to the same file path.
        FileRevisionEntry revisionNode = (FileRevisionEntry) refToRev.get( refSpec );
        if ( revisionNode == null )
        {
          // new commit
          revisionNode = new FileRevisionEntry( srcRev, srcFile, srcCommit );
          refToRev.put( refSpec, revisionNode );
        }
        else
        {
          Assertions.check( srcFile.equals( revisionNode.getFile() ) );
        }
        // Line text is stored as UTF-8 bytes, and each line is completed right after it is added.
        final AnnotateLine token = firstLink.addLine( refText.getBytes( StandardCharsets.UTF_8 ), revisionNode, null );
        token.complete();
      }
      fileGraph.validate();

      graph = fileGraph;

      // The text encoding comes from the repository config and the command environment and is
      // passed on to the view.
      encoding = HgTextEncoding.encodingFor( hgr.getConfig(), commands.getEnv() );
    }
    finally
    {
      // Released in finally, so a failed annotate or load does not keep the session.
      commands.release();
    }

    return UiThread.syncCreate( () -> new CommitDiffFlow( file, new KeyStrokeMapping(), graph, "Blame for " + file.getRelativePath(), context, encoding ));
  }

  public MercurialBlameTask( @NotNull Changeset file, @Nullable Integer line, @Nullable TextSource2 revision,
    @NotNull RevisionResolver repo, @NotNull RepositoryViewContext progress,
    @NotNull EdtHolder ownerProvider )
  {
    super( ownerProvider );
    this.file = file;
    this.line = line;
    this.revision = revision;
    this.repo = repo;
    this.progress = progress;
  }

  @Nullable
  @Override
  protected EdtResult executeWith( @NotNull ProgressMonitor monitor, @NotNull CancelToken cancel, @NotNull DialogParent parent )
    throws NorteRexException
  {
    final CommitDiffFlow result = blame( file, revision, repo, monitor, cancel, parent, progress );
    if ( result == null ) return null;

    return new BlameEdtAction( this, result );
  }
}
