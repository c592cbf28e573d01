/*
 * Interface that supplies a DateFormats2, ServiceProvider2, Toggle and DateFormatSource, plus a
 * lookup by name that returns a raw, nullable Set.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ReviewContext {

	@NotNull
	DateFormats2 getExecutor();

	@Nullable
	Set findAll(@NotNull String name, @Nullable Class messageTemplates);

	@NotNull
	ServiceProvider2 getStorage();

	@NotNull
	Toggle getSettingsStore();

	@NotNull
	DateFormatSource getServiceProvider();

}
