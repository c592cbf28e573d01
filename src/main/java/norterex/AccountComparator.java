/*
 * Orders account configurations by name for the account menu by passing both names to
 * Comparisons.compareNullable. The raw compare casts both arguments to Configuration.
 */
package norterex;

import java.util.Comparator;

class AccountComparator implements Comparator {
    final AccountMenuBuilder owner;

    AccountComparator(AccountMenuBuilder builder) {
        this.owner = builder;
    }

    public int compareAccounts(Configuration configuration, Configuration configuration2) {
        return Comparisons.compareNullable((Comparable) configuration.getName(), (Comparable) configuration2.getName());
    }

    @Override
    public int compare(Object obj, Object obj2) {
        return compareAccounts((Configuration) obj, (Configuration) obj2);
    }
}
