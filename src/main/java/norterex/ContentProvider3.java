/*
 * Compare-actions provider that also exposes a MenuFactory and CommitLogMenus, both non-null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ContentProvider3 extends CompareActionsProvider {

	@NotNull
	MenuFactory getViewModel();

	@NotNull
	CommitLogMenus getDataSource();

}
