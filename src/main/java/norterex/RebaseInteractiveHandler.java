/*
 * Socket command that receives a file from the editor script during an interactive rebase: it
 * finds the session by id and lets it process the file, replying with a single "ok" or
 * "cancelled".
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.SocketChannel;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class RebaseInteractiveHandler implements SocketCommand {

  public RebaseInteractiveHandler() {
  }

  @Override
  @NotNull
  public String getName() {
    return "rebase-interactive";
  }

  @Override
  @NotNull
  public List execute(SocketChannel socket, InputStream input) throws IOException {
    long id;
    String filePath;

    // The id is read before the path, so the sender must write the long first and then the path
    // line.
    id = SocketProtocol.readLong(input);
    filePath = SocketProtocol.readLine(input);

    RebaseTodoEditor session = RebaseTodoEditor.findById(id);
    // An unknown or disposed session id leads to "cancelled", and the file is not touched.
    if (session == null) {
      List cancel = Collections.singletonList("cancelled");
      return cancel;
    }

    File file = new File(filePath);
    if (!file.isFile()) {
      List cancel = Collections.singletonList("cancelled");
      return cancel;
    }

    boolean done = session.processFile(file);

    // A false result from processFile, whether from an error, empty input or a user cancel, is
    // reported as "cancelled".
    List result = Collections.singletonList(done ? "ok" : "cancelled");
    return result;
  }
}
