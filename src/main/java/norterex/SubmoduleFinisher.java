package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Shows, on the event thread, a non-blocking warning that the submodule is configured, with a hint
 * to pull.
 */
final class SubmoduleFinisher implements EdtResult
{
  @Override
  public void runInEdt(@NotNull DialogParent shell)
  {
    if (shell == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    Dialogs.showWarningAsync(SubmoduleLabels.getInitializeSubmoduleText(),

      SubmoduleTexts.configuredText(),
      SubmoduleTexts.pullHintText(),
      false, shell);
  }
}
