package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the running program knows about its own build: product id, version, build number and
 * date, and whether it is a trial build.
 */
public interface AppContext {

	@NotNull
	String getProductId();

	Date getBuildDate();

	Integer getBuildNumber();

	@Nullable
	String getCommitId();

	@NotNull
	String getDisplayedVersion();

	@NotNull
	String getVersion();

	boolean isTrial();

	@NotNull
	Date getCutoffDate();

	/**
	 * Returns the name of the directory that holds this version's settings: the version.
	 */
	@NotNull
	default String getDataDirName() {
		return getVersion();
	}
}
