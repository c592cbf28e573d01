package com.miratra.norterex;

import norterex.UiAction;

import org.jetbrains.annotations.NotNull;

/**
 * The application-wide actions UpdateManager hands out to the windows' action registries.
 */
public class ActionFactory {

  private final UpdateManager context;

  ActionFactory(@NotNull UpdateManager context) {
    this.context = context;
  }

  /**
   * An action that opens one more main window, as the tray menu's "Show" entry does.
   */
  @NotNull
  public UiAction createNewWindowAction() {
    return new UiAction("New Window") {
      @Override
      protected void executeAction() {
        context.getRepositoryController().showMainView();
      }
    };
  }
}
