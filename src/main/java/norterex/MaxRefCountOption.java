/*
 * Integer property "log.contextMenu.maxRefCount", default 20 and at most 100, that caps the refs
 * CommitMenuBuilder lists as separate items.
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

final class MaxRefCountOption
        extends @QPropDescI(key="log.contextMenu.maxRefCount", def=20, max=100, needsRestart=false, desc="This option defines the maximum number of refs allowed to push or delete using the Commits view's context menu. Too large values could cause crashs!") IntProperty {
}
