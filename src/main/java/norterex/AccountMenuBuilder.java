/*
 * Builds the popup menu of hosting accounts: one entry per stored configuration, ordered by name,
 * each bound to the provider operations for its type name. A final entry adds a new provider. The
 * constructor's collaborators are kept in package-visible fields so the menu items can reach them
 * when clicked.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

final class AccountMenuBuilder extends AbstractMenuHandler {
    final HostingProviders providers;
    final TaskContext context;
    final ServerListener listener;
    final RangeLookup callback;
    final DialogParent parent;

    AccountMenuBuilder(HostingProviders hostingProviders, TaskContext taskContext, ServerListener serverListener, RangeLookup menuCallback, DialogParent dialogParent) {
        super();
        this.providers = hostingProviders;
        this.context = taskContext;
        this.listener = serverListener;
        this.callback = menuCallback;
        this.parent = dialogParent;
    }

    @Override
    protected void buildMenu(@NotNull MenuBuilder menu) {
        for (Configuration configuration : CollectionUtils.sortedCopy(this.providers.getSettings(), new AccountComparator(this))) {
            RevisionOperations action = HostingProviders.getProvider(configuration.getTypeName());
            // Each label gets an ellipsis because choosing the entry opens a further page through
            // AccountMenuFactory.runAccountAction.
            menu.addNonDefault(new AccountMenuItem(this, DialogStrings.appendEllipsis(configuration.getName()), action, configuration));
        }
        menu.refreshDirty();
        menu.addNonDefault(new AddAccountMenuItem(this, DialogStrings.appendEllipsis("Add Hosting Provider")));
    }
}
