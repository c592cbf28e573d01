/*
 * Consumes a command's output and error streams and returns a result.
 */
package norterex;

import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

public interface StreamCallback {
  public Object execute(@NotNull InputStream out, @NotNull InputStream err) throws NorteRexException;
}
