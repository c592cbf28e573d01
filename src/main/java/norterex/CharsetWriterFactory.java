/*
 * Builds writers that encode characters with a charset named once at construction.
 */
package norterex;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import org.jetbrains.annotations.NotNull;

final class CharsetWriterFactory implements WriterFactory
{
  CharsetWriterFactory( String charsetName )
  {
    this.charsetName = charsetName;
  }

  @Override
  @NotNull
  public Writer createWriter( @NotNull OutputStream outputStream ) throws UnsupportedEncodingException
  {
    // The charset name is only looked up here, so an unknown name fails as
    // UnsupportedEncodingException when a writer is requested; closing the writer closes the
    // passed stream.
    final OutputStreamWriter writer = new OutputStreamWriter( outputStream, charsetName );
    if ( writer == null )
      throw new IllegalStateException( String.format( "@NotNull method must not return null" ) );
    return writer;
  }

  final String charsetName;
}
