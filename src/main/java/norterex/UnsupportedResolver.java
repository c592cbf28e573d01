/*
 * Resolver that rejects every request: each of the three methods checks its argument for null and
 * then throws RegistrationException, so none returns a value. A null argument gets
 * IllegalArgumentException instead. Code that calls this resolver must be ready for
 * RegistrationException from any method.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class UnsupportedResolver implements FileResolver {

	@Override
	@NotNull
	public String getDisplayName(@NotNull Object element) {
		if (element == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		throw new RegistrationException();
	}

	@Override
	@NotNull
	public Changeset resolveItem(@NotNull Object element) {
		if (element == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		throw new RegistrationException();
	}

	@Override
	@Nullable
	public File getFile(@NotNull Object element) {
		if (element == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		throw new RegistrationException();
	}

}
