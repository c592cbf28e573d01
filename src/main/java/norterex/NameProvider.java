package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Maps a node to its name string, which must not be null.
 */
public interface NameProvider {
  @NotNull
  String getName(Object node);
}
