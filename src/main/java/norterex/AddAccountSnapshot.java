/*
 * Configuration source that reads the stored provider settings through the menu item's builder on
 * each call.
 */
package norterex;

import java.util.Set;

class AddAccountSnapshot implements ConfigurationSource {
    final AddAccountMenuItem owner;

    AddAccountSnapshot(AddAccountMenuItem item) {
        this.owner = item;
    }

    @Override
    public Set getConfigurations() {
        return this.owner.owner.providers.getSettings();
    }
}
