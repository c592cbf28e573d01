/*
 * Table column that fills each row's account text by handing the configuration and text attributes
 * to the provider operations registered for its type name. The Object-typed overrides cast to
 * Configuration and forward to the typed methods.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class AccountColumn extends AbstractColumn {
    final HostingProvidersPage owner;

    AccountColumn(HostingProvidersPage page, String label) {
        super(label);
        this.owner = page;
    }

    public void setValue(@NotNull Configuration configuration, @NotNull TextAttributes attributes) {
        RevisionOperations operations = HostingProviders.getProvider(configuration.getTypeName());
        operations.apply(configuration, attributes);
    }

    /**
     * Returns 0 for every pair, so this column treats all rows as equal when sorting.
     */
    public int compare(@NotNull Configuration configuration, @NotNull Configuration configuration2, boolean z) {
        return 0;
    }

    @Override
    public void addText(@NotNull Object obj, @NotNull TextAttributes attributes) {
        setValue((Configuration) obj, attributes);
    }

    @Override
    public int compareWithOrder(@NotNull Object obj, @NotNull Object obj2, boolean z) {
        return compare((Configuration) obj, (Configuration) obj2, z);
    }
}
