/*
 * Builds readers that decode a source's bytes with a charset named once at construction.
 */
package norterex;

import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

import org.jetbrains.annotations.NotNull;

final class CharsetReaderFactory implements ReaderFactory
{
  CharsetReaderFactory( String charsetName )
  {
    this.charsetName = charsetName;
  }

  @Override
  @NotNull
  public Reader createReader( @NotNull InputStreamSource inputStreamSource ) throws FileNotFoundException, UnsupportedEncodingException, StreamReadException
  {
    // Each call opens a fresh stream from the source; the charset name is only looked up here, so
    // an unknown name fails as UnsupportedEncodingException on first use, not in the constructor.
    final InputStreamReader reader = new InputStreamReader( inputStreamSource.createStream(), charsetName );
    if ( reader == null )
      throw new IllegalStateException( String.format( "@NotNull method must not return null" ) );
    return reader;
  }

  final String charsetName;
}
