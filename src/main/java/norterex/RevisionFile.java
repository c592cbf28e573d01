/*
 * Represents one side of a comparison: a labelled file with an optional content source, document
 * filter and changeset. resolveEntry turns a path into content. A regular file gives its own
 * bytes, a symlink gives its target text, and a directory gives a text description of its head
 * commit. The Boolean paired with each result tells whether the content counts as a document that
 * Git filters may apply to. The factory methods wire that content and the filter into an immutable
 * instance, and createForRevision drops the filter for any content that is not a document.
 */
package norterex;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.util.Objects;

import com.miratra.q.core.prop.BooleanProperty;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RevisionFile implements CompareSource
{
  /**
   * Shared instance of the setting that enables Git filters during comparisons.
   */
  public static final BooleanProperty APPLY_GIT_FILTERS = new ApplyGitFiltersProperty();

  /**
   * Directories resolve only when mergeCommand, path and dateFormat are all non-null. Any other
   * entry type, or a directory with no head commit, yields null.
   */
  @Nullable
  public static BlockSplit resolveEntry( @NotNull File file, @Nullable RepositoryFileAccess mergeCommand, @Nullable UnixPath path, @Nullable DateFormat dateFormat )
    throws NorteRexException
  {
    BlockSplit ret;
    FileSystemEntryType fileType = FileAttributeUtils.getFileType( file );
    if ( fileType == FileSystemEntryType.FILE )
    {
      ret = new BlockSplit(
        FileStreamSource.of( file ),
        Boolean.TRUE
      );
    }
    else if ( fileType == FileSystemEntryType.SYMLINK )
    {
      String target = FileAttributeUtils.readSymlinkTarget( file );
      byte[] bytes;
      try
      {
        // A symlink's content is its target path text, so comparing two symlinks compares where
        // they point.
        bytes = target.getBytes( "UTF-8" );
      }
      catch ( UnsupportedEncodingException e )
      {
        bytes = target.getBytes();
      }
      ret = new BlockSplit(
        new ByteArrayInputSource( bytes ),
        Boolean.TRUE
      );
    }
    else if ( fileType == FileSystemEntryType.DIR && mergeCommand != null && path != null && dateFormat != null )
    {
      final GitCommitInfo headCommit = mergeCommand.getHeadCommitOf( path );
      if ( headCommit == null )
        return null;
      // Boolean.FALSE marks the commit description as a non-document, so no Git filter is applied
      // to it.
      ret = new BlockSplit(
        describeCommit( headCommit, dateFormat ),
        Boolean.FALSE
      );
    }
    else
    {
      ret = null;
    }

    return ret;
  }

  /**
   * Passes no repository access, so a directory resolves to null content. The filter and changeset
   * are left null.
   */
  public static RevisionFile createFromPaths( String label, File file, File workingDir, String text, Identified identified ) throws NorteRexException
  {
    BlockSplit entry = RevisionFile.resolveEntry( file, null, null, null );
    return new RevisionFile(
      label,
      file,
      workingDir,
      text,
      null,
      identified,
      entry != null
        ? (InputStreamSource) entry.getFirst()
        : null,
      null
    );
  }

  /**
   * Uses workingFile as both the file and the working file.
   */
  public static RevisionFile createWithContent(
    String label,
    @NotNull File workingFile,
    @NotNull String text,
    Exporter filter,
    @NotNull Identified identified,
    @Nullable InputStreamSource contents,
    @Nullable Changeset changeset )
  {
    return new RevisionFile(
      label,
      workingFile,
      workingFile,
      text,
      filter,
      identified,
      contents,
      changeset
    );
  }

  /**
   * The changeset's repo path is used only to find a directory's head commit. A null changeset
   * therefore gives a directory null content.
   */
  public static RevisionFile createForRevision( String label, File revisionFile, String text, @Nullable Exporter filter, Identified identified, @NotNull ClientEnvironment revision, @Nullable Changeset changeset, @Nullable DateFormat dateFormat ) throws NorteRexException
  {
    UnixPath path = null;
    if ( changeset != null )
      path = changeset.getRepoPath();

    BlockSplit entry = RevisionFile.resolveEntry( revisionFile, revision.getRepositoryFileAccess(), path, dateFormat );
    InputStreamSource lineEndings = entry != null
      ? (InputStreamSource) entry.getFirst()
      : null;
    // Apply git filters on documents only:
    if ( entry == null || !Boolean.TRUE.equals( entry.getSecond() ) )
      filter = null;

    return new RevisionFile(
      label,
      revisionFile,
      revisionFile,
      text,
      filter,
      identified,
      lineEndings,
      changeset
    );
  }

  /**
   * Writes the role, then "name <email>", then the date on the next line padded by the role's
   * length. The pad lines the date up under the name: "Author   : " is 11 characters, so the date
   * starts at column 12.
   */
  private static void appendPerson( PersonInfo personInfo, String role, DateFormat dateFormat, StringBuilder sb )
  {
    sb.append( role );
    sb.append( personInfo.getName() );
    sb.append( " " );
    sb.append( "<" );
    sb.append( personInfo.getEmail() );
    sb.append( ">" );
    sb.append( "\n" );

    for ( int i=0; i<role.length(); i++ )
      sb.append( " " );

    sb.append( dateFormat.format( personInfo.getWhen() ) );
    sb.append( "\n\n" ); // new line for next entry, another one
  }

  /**
   * A null dateFormat gives just the commit id as UTF-8 bytes. Otherwise it writes the id, author,
   * committer and trimmed message, separated by blank lines. The 1000 passed to the builder is
   * only its initial capacity.
   */
  @NotNull
  public static ByteArrayInputSource describeCommit( @NotNull GitCommitInfo commitInfo, @Nullable DateFormat dateFormat )
  {
    if ( dateFormat == null )
    {
      return new ByteArrayInputSource( commitInfo.getCommitId().getValue().getBytes( StandardCharsets.UTF_8 ) );
    }
    StringBuilder sb = new StringBuilder( 1000 );

    sb.append( "ID       : " );
    sb.append( commitInfo.getCommitId().getValue() );
    sb.append( "\n\n" );

    PersonInfo author = commitInfo.getAuthor();
    if ( author != null )
      appendPerson( author, "Author   : ", dateFormat, sb );
    PersonInfo committer = commitInfo.getCommitter();
    // The committer block is skipped when it equals the author by Objects.equals, so an identical
    // person is listed once.
    if ( committer != null && !Objects.equals( author, committer ) )
      appendPerson( committer, "Committer: ", dateFormat, sb );

    sb.append( "Message:\n" );
    sb.append( commitInfo.getTrimmedMessage() );

    return new ByteArrayInputSource( sb.toString().getBytes( StandardCharsets.UTF_8 ) );
  }

  /**
   * The parameter named path holds the text returned by getShortName, and lineEndings holds the
   * content source returned by getLineEndings.
   */
  private RevisionFile(
    @NotNull String label,
    @NotNull File file,
    @NotNull File workingFile,
    @NotNull String path,
    @Nullable Exporter documentFilter,
    @NotNull Identified identified,
    @Nullable InputStreamSource lineEndings,
    @Nullable Changeset changeset )
  {
    this.label = label;
    this.file = file;
    this.workingFile = workingFile;
    this.path = path;
    this.identified = identified;
    this.lineEndings = lineEndings;
    this.documentFilter = documentFilter;
    this.changeset = changeset;
  }

  @Override
  public String getDisplayName()
  {
    return label;
  }

  @Override
  public String getShortName()
  {
    return path;
  }

  @Override
  public File getFile()
  {
    return file;
  }

  @Override
  public File getWorkingFile()
  {
    return workingFile;
  }

  /**
   * Returns the content source chosen by the factory, which is null when the entry could not be
   * resolved.
   */
  @Override
  public InputStreamSource getLineEndings()
  {
    return lineEndings;
  }

  @Override
  public Identified getTextContents()
  {
    return identified;
  }

  /**
   * Null when no filter was given or when createForRevision dropped it for non-document content.
   */
  @Nullable
  @Override
  public Exporter getDocument()
  {
    return documentFilter;
  }

  @Override
  @Nullable
  public Changeset getRepository()
  {
    return changeset;
  }

  private final String label;
  private final File file;
  private final File workingFile;
  private final InputStreamSource lineEndings;
  private final String path;
  private final Exporter documentFilter;
  private final Identified identified;
  private final Changeset changeset;
}
