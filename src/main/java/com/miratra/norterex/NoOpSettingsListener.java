/*
 * Persistable that writes nothing and reads nothing; ProjectStore maps the "ResetSettings" element
 * to it.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.Persistable;
import norterex.ValueReader;
import norterex.ValueWriter;

final class NoOpSettingsListener implements Persistable {

  @Override
  public void writeTo(@NotNull ValueWriter writer) {

  }

  @Override
  public void readFrom(@NotNull ValueReader reader) {

  }

}
