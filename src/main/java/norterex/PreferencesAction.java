/*
 * A UI action that asks an ActionHandler to open preferences for a dialog parent. Its name and
 * tooltip come from PreferencesStrings.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class PreferencesAction extends UiAction {

  private final ActionHandler handler;
  private final DialogParent context;

  public static UiAction create(final ActionHandler handler, final DialogParent context) {
    PreferencesAction action = new PreferencesAction(handler, context);
    action.setName(PreferencesStrings.getTitle());
    action.setToolTip(PreferencesStrings.getDescription());
    return action;
  }

  public PreferencesAction(@NotNull ActionHandler handler, @NotNull DialogParent parent) {
    this.handler = handler;
    this.context = parent;
  }

  @Override
  protected void executeAction() {
    // Passing null asks for no specific category.
    handler.execute(null, context);
  }
}
