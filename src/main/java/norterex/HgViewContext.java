/*
 * A saveable service provider that also exposes the history model, the main review settings and
 * the view options.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface HgViewContext extends SaveableState, ServiceProvider2 {

  @NotNull
  HistoryModel2 getHistoryModel();

  @NotNull
  MainReviewSettings getMainReviewSettings();

  @NotNull
  ViewOptions getViewOptions();
}
