/*
 * Reads a unified diff from a stream and reports each file's lines to a PatchListener with running
 * line numbers for the old and new sides. The whole input is buffered first, so on a parse error
 * every input line is logged with its number before the exception is rethrown. A file header sets
 * the base line and chooses the path. Each hunk header resets both counters to one less than the
 * hunk's start lines, and each body line advances the counter of every side it exists on. These
 * counters are shared mutable state, so one instance parses one stream at a time.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

import org.jetbrains.annotations.NotNull;

public final class PatchParser2 extends PatchParser
{
  private static final Logger2 LOG = LoggerFactory.getLogger( "norterex.provider.patch" );

  private final PatchListener listener;
  /**
   * Index of the first line after the current file header; line indexes sent to the listener are
   * relative to it.
   */
  private int baseLine;
  /**
   * Number of the most recent old-side line, set at each hunk header and advanced by body lines.
   */
  private int oldLineCount;
  /**
   * Number of the most recent new-side line, kept the same way as oldLineCount.
   */
  private int newLineCount;

  public PatchParser2( PatchListener listener )
  {
    this.listener = listener;
  }

  @Override
  protected UnixPath parseFileHeader( String oldFile, String newFile, String oldTime, String newTime, int lineIndex ) throws IOException
  {
    baseLine = lineIndex + 1;
    String oldPath = null;
    String newPath = null;

    // The a/ and b/ prefixes are stripped, so a/src/X.java becomes src/X.java. A side without its
    // prefix, such as /dev/null, stays null, so a deleted file reports its old path. When both
    // sides are present, the new path wins.
    if ( oldFile.startsWith( "a/" ) )
    {
      oldPath = oldFile.substring( "a/".length() );
    }
    if ( newFile.startsWith( "b/" ) )
    {
      newPath = newFile.substring( "b/".length() );
    }

    if ( oldPath == null && newPath == null )
    {
      throw new IOException( "Invalid paths (both are null)" );
    }

    return UnixPath.fromString( newPath != null ? newPath : oldPath );
  }

  /**
   * Counts the line on each side it belongs to, then reports it. After a header of @@ -10,3 +12,4
   * @@ the counters are 9 and 11, so a context line is reported as 10/12 and a following added
   * line as 10/13.
   */
  protected void onLine( UnixPath path, PatchLine line, int lineIndex ) throws IOException
  {
    int relLineIndex = lineIndex - baseLine;

    if ( line.existsInOriginal() )
    {
      oldLineCount++;
    }
    if ( line.existsInRevised() )
    {
      newLineCount++;
    }

    listener.onLineText( path, relLineIndex, oldLineCount, newLineCount, line.getContent() );
  }

  protected void onEmptyLine( UnixPath path, int lineIndex )
  {
  }

  @NotNull
  protected UnixPath onHunkHeader( UnixPath path, BlockSplit unifiedChunk, int lineIndex )
  {
    BlockRange officalOldLineRange = (BlockRange) unifiedChunk.getFirst();
    BlockRange officalNewLineRange = (BlockRange) unifiedChunk.getSecond();

    // One is subtracted so that the first body line's increment lands exactly on the hunk's start
    // line.
    oldLineCount = officalOldLineRange.getStart() - 1;
    newLineCount = officalNewLineRange.getStart() - 1;

    listener.onLineCounts( path, oldLineCount, officalOldLineRange.getCount(), newLineCount, officalNewLineRange.getCount() );

    return path;
  }

  public void parse( InputStream in ) throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    FileUtils2.copyStream( in, out );
    try
    {
      PatchReader reader = new PatchReader( createLineReader( out ) );

      // Each call returns the next file's path, or null once no file header remains, which ends
      // the loop.
      UnixPath oldFile = (UnixPath)parse( reader );
      while ( oldFile != null )
      {
        parseFileBody( oldFile, reader );
        oldFile = (UnixPath)parse( reader );
      }
    }
    catch ( IOException e )
    {
      // A fresh reader over the buffered bytes restarts from the first line, so the log shows the
      // whole input with line numbers.
      LineNumberReader rdr = createLineReader( out );
      String line = rdr.readLine();
      while ( line != null )
      {
        LOG.error( rdr.getLineNumber() + ":" + line );
        line = rdr.readLine();
      }
      throw e;
    }
  }

  private LineNumberReader createLineReader( ByteArrayOutputStream out )
  {
    // Builds a new reader over a copy of the buffered bytes on every call, decoding them with the
    // platform default charset.
    return new LineNumberReader( new LineReader2( new InputStreamReader( new ByteArrayInputStream( out.toByteArray() ) ), false, 128, false ) );
  }

  @Override
  protected void markNoNewline( Object context, int lineIndex )
  {
    // A no-newline-at-end marker goes to onEmptyLine, which does nothing, so the listener is not
    // told about it.
    onEmptyLine( (UnixPath) context, lineIndex );
  }

  @Override
  protected void addLine( Object context, PatchLine line, int lineIndex ) throws IOException
  {
    onLine( (UnixPath) context, line, lineIndex );
  }

  @Override
  @NotNull
  protected Object startChunk( Object context, BlockSplit unifiedChunk, int lineIndex )
  {
    return onHunkHeader( (UnixPath) context, unifiedChunk, lineIndex );
  }
}
