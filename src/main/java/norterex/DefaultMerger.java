/*
 * Implements Merger2 with a merge that always throws ProcessFailedException.
 */
package norterex;

import java.util.List;

final class DefaultMerger implements Merger2
{
	public void merge(GitSvnRepository master, List filters) throws ProcessFailedException
	{
		throw new ProcessFailedException("Default merger: always fails");
	}
}
