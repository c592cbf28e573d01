/*
 * Background command that executes a provider's operations on one configuration, using a
 * password-store UI bound to the dialog parent. On success it returns an AccountLoadCallback,
 * which notifies the listener on the UI thread. I/O failures are rethrown wrapped in
 * NorteRexException. Cancellation and authentication errors are logged, and null is returned
 * instead of a callback.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class AccountLoadTask extends ContextCommand {

  final RevisionOperations operations;

  final Configuration configuration;

  final ConfigurationListener listener;

  public AccountLoadTask(@NotNull RevisionOperations operations, @NotNull Configuration configuration, @NotNull ConfigurationListener listener, @NotNull EdtHolder callback) {
    super(callback);
    this.operations = operations;
    this.configuration = configuration;
    this.listener = listener;
  }

  @Override
  @Nullable
  protected EdtResult executeWith(@NotNull ProgressMonitor monitor, @NotNull CancelToken cancelToken, @NotNull DialogParent parent) throws NorteRexException {
    try {
      // keeps the checked exception catchable below
      if (false) {
        throw (JsonCancelledException) null;
      }
      PasswordStoreUi ui = PasswordStoreUi.newInstance(parent);
      this.operations.execute(this.configuration, ui, parent);
    } catch (IOException e) {
      throw new NorteRexException(e);
    } catch (JsonCancelledException | AuthException e2) {
      log.error(e2.getMessage(), e2);
      return null;
    }
    // Reached only when execute returned normally, so the listener hears of the save only after
    // the operations completed.
    return new AccountLoadCallback(this);
  }
}
