/*
 * Declares a string property, keyed journal.defaultAuxiliaryRef and applied without a restart,
 * that supplies the fallback auxiliary ref name; it keeps a reference to the resolver that created
 * it.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;

class JournalDefaultRefProperty extends com.miratra.q.core.prop.@QPropDescS(
        key = "journal.defaultAuxiliaryRef",
        needsRestart = false,
        desc = "Use this property to set a default auxiliary ref for new branches in the Journal (for which no auxiliary ref has been configured yet). Use the full ref name, like `refs\\/heads\\/auxiliary`."
) StringProperty {
    final AuxiliaryRefResolver owner;

    JournalDefaultRefProperty(AuxiliaryRefResolver resolver) {
        this.owner = resolver;
    }
}
