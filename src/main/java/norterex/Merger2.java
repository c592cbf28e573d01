/*
 * Merge callback; DEFAULT is DefaultMerger, whose merge always fails.
 */
package norterex;

import java.util.List;

public interface Merger2
{
	Merger2 DEFAULT = new DefaultMerger();

	void merge(GitSvnRepository master, List filters) throws ProcessFailedException;
}
