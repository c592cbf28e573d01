/*
 * Text column showing each configuration's name. computeText casts the row object to
 * Configuration, so the table must hold only configurations.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class NameColumnLabels extends TextOrderedColumn {
    final HostingProvidersPage owner;

    NameColumnLabels(HostingProvidersPage page, String label) {
        super(label);
        this.owner = page;
    }

    public String getName(@NotNull Configuration configuration) {
        return configuration.getName();
    }

    @Override
    public String computeText(@NotNull Object obj) {
        return getName((Configuration) obj);
    }
}
