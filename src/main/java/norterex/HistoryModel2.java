package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Gives access to the perspective store and the history filter.
 */
public interface HistoryModel2
{
  @NotNull PerspectiveStore getModel();
  @NotNull HistoryFilter getFilter();
}
