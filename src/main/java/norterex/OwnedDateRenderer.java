/*
 * Date renderer that asks its AbstractFormattedRenderer owner for each row's Date through
 * extractDate; everything else comes from ObjectDateRenderer.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class OwnedDateRenderer extends ObjectDateRenderer
{
  final AbstractFormattedRenderer owner;

  OwnedDateRenderer(AbstractFormattedRenderer owner, DateFormatter formatter)
  {
    super(formatter);
    this.owner = owner;
  }

  @Override
  protected @Nullable Date toDate(@NotNull Object o)
  {
    return owner.extractDate(o);
  }
}
