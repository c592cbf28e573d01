package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.DateFormatSource;
import norterex.DateFormats2;
import norterex.DateFormatter;

/**
 * Gives the views the application's date formatter and the date formats currently chosen in the
 * preferences.
 */
final class ContextFactory implements DateFormatSource {

  private final AppSettings2 appContext;
  private final DateFormatter dateFormatter;

  ContextFactory(@NotNull UpdateManager application, @NotNull AppSettings2 appContext, @NotNull DateFormatter dateFormatter) {
    this.appContext = appContext;
    this.dateFormatter = dateFormatter;
  }

  @Override
  @NotNull
  public DateFormatter getFormatter() {
    return dateFormatter;
  }

  @Override
  @NotNull
  public DateFormats2 getOptions() {
    return appContext.getSettings().getDateFormatSettings();
  }
}
