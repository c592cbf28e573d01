package com.miratra.norterex;

import java.util.Set;

import norterex.GravatarCache;
import norterex.PathListener;
import org.jetbrains.annotations.NotNull;

/**
 * Applies a changed Gravatar preference to the Gravatar cache, the same way the update manager
 * applies it at start.
 */
public class ChangeListener implements PathListener {
  private final UpdateManager owner;
  private final GravatarCache gravatarCache;

  public ChangeListener(@NotNull UpdateManager owner, @NotNull GravatarCache gravatarCache) {
    this.owner = owner;
    this.gravatarCache = gravatarCache;
  }

  @Override
  public void event(@NotNull Set events) {
    gravatarCache.setEnabled(owner.app.getSettings().getRefSettings().isLoadGravatars());
  }
}
