/*
 * File locations extended with the cloned URLs and the last SVN standard-layout choice.
 */
package norterex;

import java.util.List;

public interface ManagedSettings extends FileLocationStore {

	List getClonedUrls();

	boolean isLastSvnUseStandardLayout();

	void setLastSvnUseStandardLayout(boolean enabled);
}
