/*
 * Loads both sides of a file comparison and works out how they may be edited and what extra status
 * to show. loadContent opens a client environment for the repository and asks the ContentSource
 * for streams. It reads them into a FileComparePair and stores the codecs, line separators and EOL
 * and mode notes in fields. The getters and appendSummary read those fields, so they hold values
 * only after a loadContent that reached those assignments. Blocking loads skip the binary detector
 * and turn off block selection, and NorteRexException is rethrown as IOException.
 */
package norterex;

import java.io.File;
import java.io.IOException;

import org.eclipse.jgit.lib.FileMode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PreviewDiffLines implements PreviewContentSource {

  private static final Logger2 log = LoggerFactory.getLogger( "norterex.preview" );

  private final EnvironmentFactory environmentFactory;
  private final ItemFactory lineFactory;
  private final ContentSource contentSource;
  private final BinaryFileDetector options;
  private TextCodec leftLines;
  private TextCodec rightLines;
  private LineSeparator leftSeparators;
  private LineSeparator rightSeparators;
  /**
   * eolMessage and modeMessage stay null when there is nothing to report; appendSummary then
   * writes nothing for them.
   */
  private String eolMessage;
  private String modeMessage;

  public PreviewDiffLines( @NotNull ContentSource contentSource,
                           @NotNull EnvironmentFactory environmentFactory,
                           @NotNull ItemFactory lineFactory,
                           @Nullable BinaryFileDetector options ) {
    this.contentSource = contentSource;
    this.environmentFactory = environmentFactory;
    this.lineFactory = lineFactory;
    this.options = options;
  }

  @Override
  public UnixPath getContent() {
    return contentSource.getCommit();
  }

  @Nullable
  @Override
  public CompareInput loadContent( boolean blocking, CancelToken cancelToken )
    throws IOException, TaskCancelledException
  {
    UnixPath commit = contentSource.getCommit();
    log.info( "creating lines for " + commit );
    RepositoryRoot repo = contentSource.getFile();
    // try-with-resources closes the environment on every exit, including the early null returns
    // below.
    try( ClientEnvironment env = environmentFactory.createClientEnvironment( repo ) ) {
      RepositoryFileAccess mergeCommand = env.getRepositoryFileAccess();
      FileStreams streams = contentSource.getStreams( mergeCommand );
      // Returning null means there is nothing to compare, and no fields are updated on this path.
      if( streams == null ) {
        log.info( "  ... streams == null" );
        return null;
      }
      InputStreamSource left = streams.left;
      InputStreamSource right = streams.right;
      // Only one side may be missing, which is the case for an added or deleted file.
      if( left == null && right == null ) {
        log.info( "  ... factories == null" );
        return null;
      }
      RepoPath path = new RepoPath( repo, commit );
      // Each side gets its own codec instance, created with the same path and flag.
      leftLines = lineFactory.create( path, false );
      rightLines = lineFactory.create( path, false );
      // Shadows the field: a blocking load passes no binary detector and also passes false for the
      // non-blocking flag.
      BinaryFileDetector options = blocking ? null : this.options;
      // May be null when detection throws, which leaves no Git expectation for the EOL note.
      LineEnding originalEncoding = getGitLineSeparators( env );
      log.info( "  ... gitLineSeparators = " + originalEncoding );
      // The Git line ending is used for reading and for describeEol only if the streams ask for
      // it; otherwise null makes describeEol compare the two sides directly.
      LineEnding localEncoding = streams.useGitLineSeparators ? originalEncoding : null;
      FileComparePair pair = FileComparePair.createWithOptions( leftLines,
                                                                rightLines,
                                                                left,
                                                                right,
                                                                localEncoding,
                                                                null,
                                                                options,
                                                                !blocking,
                                                                cancelToken );
      ComparedFile leftFile = pair.getFirst();
      ComparedFile rightFile = pair.getSecond();
      LineEnding leftEncoding = leftFile.getEncoding();
      LineEnding rightEncoding = rightFile.getEncoding();
      log.info( "  ... leftLineSeparators = " + leftEncoding );
      log.info( "  ... rightLineSeparators = " + rightEncoding );
      log.info( "  ... useGitLineSeparators = " + streams.useGitLineSeparators );
      // The EOL note is produced only when the right side is editable and neither side is binary.
      eolMessage = streams.rightEditable
                   && !leftFile.isBinary()
                   && !rightFile.isBinary()
                   ? describeEol( leftEncoding, rightEncoding, localEncoding, streams.showEolChange )
                   : null;
      modeMessage = describeMode( path, left, right, env, mergeCommand );
      leftSeparators = leftEncoding.getLineSeparator();
      rightSeparators = rightEncoding.getLineSeparator();
      // Block selection needs both separators, so one unknown separator turns selection off on
      // both sides.
      boolean lineSeparatorsKnown = leftSeparators != null && rightSeparators != null;
      // Example: a non-blocking load with both separators known, leftEditable false and
      // rightEditable true gives NONE on the left and BLOCKS on the right.
      SelectionMode leftSelectionMode = !blocking
                                        && lineSeparatorsKnown
                                        && streams.leftEditable
                                        ? SelectionMode.BLOCKS
                                        : SelectionMode.NONE;
      SelectionMode rightSelectionMode = !blocking
                                         && lineSeparatorsKnown
                                         && streams.rightEditable
                                         ? SelectionMode.BLOCKS
                                         : SelectionMode.NONE;
      // The hint is set if either side has mixed line endings; the selection modes above are
      // computed without it.
      String readOnlyHint = leftEncoding == LineEnding.MIXED
                            || rightEncoding == LineEnding.MIXED
                            ? "Not editable because of mixed line-endings."
                            : null;
      return new CompareInput( pair,
                               leftSelectionMode,
                               rightSelectionMode,
                               readOnlyHint );
    } catch( NorteRexException e ) {
      // Logged with its stack trace, then rethrown as IOException carrying only the message.
      log.error( e.getMessage(), e );
      throw new IOException( e.getMessage() );
    }
  }

  @NotNull
  public RepoPath getLineSource() {
    // Built fresh on each call from the same repository and path that loadContent uses.
    RepoPath result = new RepoPath( contentSource.getFile(), contentSource.getCommit() );
    return result;
  }

  @NotNull
  public TextCodec getLeftLines() {
    return leftLines;
  }

  @NotNull
  public TextCodec getRightLines() {
    return rightLines;
  }

  @Nullable
  public LineSeparator getLeftSeparators() {
    return leftSeparators;
  }

  @Nullable
  public LineSeparator getRightSeparators() {
    return rightSeparators;
  }

  /**
   * Example: with both notes the builder gets " (EOL: <eol>, Mode: Executable)"; with only a mode
   * it gets " (Mode: Executable)"; with neither it gets nothing.
   */
  public void appendSummary( StringBuilder builder ) {
    if( eolMessage != null || modeMessage != null ) {
      builder.append( " (" );
      if( eolMessage != null ) {
        builder.append( "EOL: " );
        builder.append( eolMessage );
      }
      if( modeMessage != null ) {
        if( eolMessage != null ) {
          builder.append( ", " );
        }
        builder.append( "Mode: " );
        builder.append( modeMessage );
      }
      builder.append( ")" );
    }
  }

  @NotNull
  public ContentSource getContentSource() {
    return contentSource;
  }

  @Nullable
  private LineEnding getGitLineSeparators( ClientEnvironment environment ) {
    try {
      RepoPath lineSource = getLineSource();
      return RepositoryCache2.detectLineSeparators( lineSource, true, environment.getGitCommand() );
    } catch( IOException e ) {
      log.error( e.getMessage() );
      return null;
    }
  }

  @Nullable
  private static String describeEol( LineEnding actual,
                                     LineEnding fileV,
                                     @Nullable LineEnding gitLineEnding,
                                     boolean showChange )
  {
    StringBuilder builder = new StringBuilder();
    if( gitLineEnding != null ) {
      if( fileV != gitLineEnding ) {
        builder.append( fileV );
        builder.append( " - expected " );
        builder.append( gitLineEnding );
      } else if( showChange ) {
        builder.append( fileV );
      }
    } else if( actual == LineEnding.UNKNOWN || actual == fileV ) {
      if( showChange ) {
        builder.append( fileV );
      }
    } else {
      builder.append( actual );
      builder.append( " vs. " );
      builder.append( fileV );
    }
    return TextUtils.trimToNull( builder.toString() );
  }

  @Nullable
  private static String describeMode( @NotNull Changeset changeset,
                                      @Nullable InputStreamSource left,
                                      @Nullable InputStreamSource right,
                                      @NotNull ClientEnvironment env,
                                      RepositoryFileAccess mergeCommand ) throws IOException
  {
    try {
      FileMode leftMode = left != null ? resolveMode( changeset.getRepoPath(), left, env, mergeCommand ) : null;
      FileMode rightMode = right != null ? resolveMode( changeset.getRepoPath(), right, env, mergeCommand ) : null;
      if( leftMode != null && rightMode != null && leftMode != rightMode ) {
        return modeName( rightMode ) + " - expected " + modeName( leftMode );
      }
      return rightMode == FileMode.EXECUTABLE_FILE ? modeName( rightMode ) : null;
    } catch( NorteRexException ex ) {
      throw new IOException( ex );
    }
  }

  /**
   * Modes not listed here, and null, map to "?".
   */
  private static String modeName( FileMode mode ) {
    if( mode == FileMode.EXECUTABLE_FILE ) {
      return "Executable";
    }
    if( mode == FileMode.REGULAR_FILE ) {
      return "Regular";
    }
    if( mode == FileMode.TREE ) {
      return "Directory";
    }
    if( mode == FileMode.GITLINK ) {
      return "Gitlink";
    }
    return "?";
  }

  @Nullable
  private static FileMode resolveMode( UnixPath relativePath,
                                       InputStreamSource streamSource,
                                       ClientEnvironment env,
                                       RepositoryFileAccess mergeCommand ) throws NorteRexException
  {
    if( streamSource instanceof BlobStreamProvider ) {
      BlobStreamProvider blobStreamSource = ( BlobStreamProvider )streamSource;
      FileMode fileMode = mergeCommand.getFileModeAt( relativePath, blobStreamSource.getTarget() );
      return fileMode == FileMode.GITLINK ? FileMode.TREE : fileMode;
    }
    File file = new File( ( ( FileRepository2 )env.getGitRepo() ).getDirectory(), relativePath.withoutLeadingSlash() );
    if( !file.exists() ) {
      return null;
    }
    if( file.isDirectory() ) {
      return FileMode.TREE;
    }
    if( FileAttributeUtils.isOwnerExecutable( file ) ) {
      return FileMode.EXECUTABLE_FILE;
    }
    return FileMode.REGULAR_FILE;
  }

}
