/*
 * One access point for the activity state, date format, lifecycle, compare, conflict and merge
 * settings, the settings holder, refresh and change status, each declared non-null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface HgSettingsProvider {

  @NotNull
  HgActivityState getActivityState();

  @NotNull
  DateFormatSettings getDateFormatSettings();

  @NotNull
  Lifecycle getLifecycle();

  @NotNull
  FileCompareSettings getFileCompareSettings();

  @NotNull
  ConflictOptions getConflictOptions();

  @NotNull
  MergeSettings getMergeSettings();

  @NotNull
  SettingsHolder getSettingsHolder();

  @NotNull
  Refreshable6 getRefreshable();

  @NotNull
  ChangeStatus2 getChangeStatus();
}
