/*
 * Immutable value pairing a required OpenTarget2 location with an optional title and an optional
 * hint; all three are fixed in the constructor and only read afterwards.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.OpenTarget2;

public class LocationEntry {

  private final OpenTarget2 location;
  private final String title;
  private final String hint;

  public LocationEntry(@NotNull OpenTarget2 location, @Nullable String title, @Nullable String hint) {
    this.location = location;
    this.title = title;
    this.hint = hint;
  }

  @NotNull
  public OpenTarget2 getLocation() {
    return location;
  }

  @Nullable
  public String getTitle() {
    return title;
  }

  @Nullable
  public String getHint() {
    return hint;
  }

}
