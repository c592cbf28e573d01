/*
 * Contract for an SWT panel that manages hosting provider accounts. Implementations build their
 * control within a group and composite, act on individual Configuration objects, and may fail
 * authentication with UserException.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * UI for hosting provider accounts.
 */
public interface HostingAccountPanel {

  /**
   * Authenticates the given account.
   */
  void authenticate(@NotNull Configuration configuration) throws UserException;

  void edit(@NotNull Configuration configuration);

  void delete(@NotNull Configuration configuration);

  @NotNull
  Control createControl(@NotNull ItemGroup node2, @NotNull Composite composite);

  void setFilter(@NotNull MnemonicAssigner assigner);

  void openAccount(Configuration configuration, @Nullable Hunk hunk, Runnable runnable);

  void setListener(@NotNull CheckingEditorRegistry listener);
}
