package com.miratra.norterex;

import norterex.Icons;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;

/**
 * The application's start-up resources, as used by the start page (OpenRepositoryPage).
 */
public class AppStartup {

  /**
   * The application icon. No dedicated application image is bundled, so the add-repository image
   * stands in for it.
   */
  @NotNull
  public static Image getIcon() {
    return Icons.getAddRepoIcon();
  }
}
