package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * What a repository is opened or cloned from: a location, or the refs and time range of a
 * Subversion source.
 */
public interface OpenTargetInfo {

	@Nullable
	RemoteLocation getLocalLocation();

	@Nullable
	SvnLocation getFromRef();

	@Nullable
	SvnLocation getToRef();

	@Nullable
	BaseTree getRefSpec();

	/**
	 * Only history after this time is taken; null for all of it.
	 */
	@Nullable
	Long getSinceTime();
}
