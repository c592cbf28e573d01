/*
 * Entry points for the account popup menu. createAccountMenu wires in a LogWriter, so a chosen
 * server is written into the given text field. runAccountAction opens a RepositoryPage for one
 * configuration and forwards its result to the server listener.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class AccountMenuFactory {
  @NotNull
  public static PopupMenuShower createAccountMenu(HostingProviders container, TaskContext context, ValidatedField textField, RangeLookup callback, DialogParent executor) {
    LogWriter listener = new LogWriter(textField);
    return new AccountMenuBuilder(container, context, listener, callback, executor);
  }

  static void runAccountAction(RevisionOperations action, Configuration configuration, HostingProviders container, TaskContext context, ServerListener listener, RangeLookup menu, DialogParent executor) {
    RepositoryPage task = new RepositoryPage(action, configuration, container, menu, context, executor);
    task.show(new ForwardResultTask(task, listener));
  }
}
