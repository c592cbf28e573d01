/*
 * Stream provider for GitStatusCommand.getDiff. Git's stdout and stderr are written into the
 * caller's in-memory buffers, which are read after the process ends, and stdin is an empty stream
 * so git reaches end of input at once.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

class OutputCaptureStreams implements ProcessStreamProvider
{
  final ByteArrayOutputStream stdoutBuffer;
  final ByteArrayOutputStream stderrBuffer;
  final GitStatusCommand command;

  OutputCaptureStreams(final GitStatusCommand statusCommand3, final ByteArrayOutputStream byteArrayOutputStream, final ByteArrayOutputStream byteArrayOutputStream2)
  {
    command = statusCommand3;
    stdoutBuffer = byteArrayOutputStream;
    stderrBuffer = byteArrayOutputStream2;
  }

  @Override
  public OutputStream getStdout()
  {
    return stdoutBuffer;
  }

  @Override
  public OutputStream getStderr()
  {
    return stderrBuffer;
  }

  @Override
  public InputStream getStdin()
  {
    return new ByteArrayInputStream(new byte[0]);
  }
}
