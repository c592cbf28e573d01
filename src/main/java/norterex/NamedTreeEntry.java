/*
 * A Section subtype that only passes a name through to Section.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class NamedTreeEntry extends Section {
  public NamedTreeEntry() {
  }

  public NamedTreeEntry(@NotNull String name) {
    super(name);
  }
}
