package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Gives access to the perspective store and the status source of the view.
 */
public interface HistoryModel2
{
  @NotNull PerspectiveStore getModel();
  @NotNull RangeLookup getFilter();
}
