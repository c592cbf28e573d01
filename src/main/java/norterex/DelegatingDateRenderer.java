/*
 * Formatting, comparison and redraw handling are inherited; only the Date lookup is delegated, and
 * a null from parseDate means the row has no date.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gets the date for a row from a NamedSetting.
 */
class DelegatingDateRenderer extends ObjectDateRenderer
{
  final NamedSetting source;

  DelegatingDateRenderer(NamedSetting source, DateFormatter formatter)
  {
    super(formatter);
    this.source = source;
  }

  @Override
  protected @Nullable Date toDate(@NotNull Object o)
  {
    return source.parseDate(o);
  }
}
