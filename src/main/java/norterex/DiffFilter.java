/*
 * Decides which entry pairs a diff reports and which trees it descends into; shared instances
 * cover the common policies.
 */
package norterex;

public interface DiffFilter {
    DiffFilter ALL = new AllFilter();
    DiffFilter CHANGED = new ChangedFilter();
    DiffFilter CHANGED_NON_NULL = new ChangedNonNullFilter();
    DiffFilter RENAMED_OR_CHANGED = new RenamedOrChangedFilter();
    DiffFilter CHANGED_PARENT = new ChangedParentFilter();

    boolean include( Archive source );

    boolean includeTree( Archive source );
}
