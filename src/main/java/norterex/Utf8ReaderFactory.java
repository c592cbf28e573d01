/*
 * Builds readers that always decode as UTF-8, whatever encoding is configured; RepositoryCache2
 * uses it to parse a file and detect its existing line endings.
 */
package norterex;

import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;

final class Utf8ReaderFactory implements ReaderFactory
{
  @Override
  @NotNull
  public Reader createReader( @NotNull InputStreamSource source ) throws FileNotFoundException, StreamReadException
  {
    // Each call opens a new stream from the source, and closing the returned reader closes that
    // stream.
    final InputStreamReader reader = new InputStreamReader( source.createStream(), StandardCharsets.UTF_8 );
    if ( reader == null )
      throw new IllegalStateException( String.format( "@NotNull method must not return null" ) );
    return reader;
  }
}
