/*
 * Gives the output and input streams to connect to a running process.
 */
package norterex;

import java.io.InputStream;
import java.io.OutputStream;

public interface ProcessStreamProvider {
  OutputStream getStdout();

  OutputStream getStderr();

  InputStream getStdin();
}
