/*
 * Contract for writing line lists with a separator and exposing separator settings.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public interface Exporter {
  LineSeparatorProvider getSettings();

  void write(@NotNull LineList lines, @NotNull LineSeparator separator) throws IOException;
}
