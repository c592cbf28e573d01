/*
 * Read-only build description; only getBuildNumber may return null, and the other values are
 * marked non-null.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface BuildInfo2 {
	@NotNull
	String getVersionName();

	@Nullable
	Integer getBuildNumber();

	@NotNull
	String getName();

	@NotNull
	Date getDate();

	boolean isSnapshot();
}
