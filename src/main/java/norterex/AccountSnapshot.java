/*
 * Configuration source for the add-provider dialog opened from the settings page. It returns a
 * fresh set copied from the table's current rows, so rows not yet written back to the store are
 * included.
 */
package norterex;

import java.util.HashSet;
import java.util.Set;

class AccountSnapshot implements ConfigurationSource {
    final ObservableItemList items;
    final HostingProvidersPage owner;

    AccountSnapshot(HostingProvidersPage page, ObservableItemList itemList) {
        this.owner = page;
        this.items = itemList;
    }

    @Override
    public Set getConfigurations() {
        return new HashSet(this.items);
    }
}
