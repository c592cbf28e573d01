package norterex;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Records the file changes the file monitor controllers register, the newest few hundred, so that
 * the debug action can log them.
 */
public final class FileEvent {
  private static final int MAX_EVENTS = 500;
  private static final ArrayDeque<FileEvent> events = new ArrayDeque<>();

  @NotNull
  private final Date timestamp;
  @NotNull
  private final DepthLevel type;
  @NotNull
  private final File source;
  @NotNull
  private final String path;

  /**
   * Records a change of {@code file} registered by the controller watching {@code root}.
   */
  public static void record(@NotNull File root, @NotNull File file, @NotNull DepthLevel depth) {
    synchronized (events) {
      if (events.size() == MAX_EVENTS) {
        events.removeFirst();
      }
      events.addLast(new FileEvent(new Date(), depth, root, file.getPath()));
    }
  }

  /**
   * The recorded events, oldest first.
   */
  @NotNull
  public static List<FileEvent> getAll() {
    synchronized (events) {
      return new ArrayList<>(events);
    }
  }

  private FileEvent(@NotNull Date timestamp, @NotNull DepthLevel type, @NotNull File source, @NotNull String path) {
    this.timestamp = timestamp;
    this.type = type;
    this.source = source;
    this.path = path;
  }

  @NotNull
  public Date getTimestamp() {
    return timestamp;
  }

  /**
   * The refresh depth of the change.
   */
  @NotNull
  public DepthLevel getType() {
    return type;
  }

  /**
   * The root of the controller that registered the change.
   */
  @NotNull
  public File getSource() {
    return source;
  }

  @NotNull
  public String getPath() {
    return path;
  }
}
