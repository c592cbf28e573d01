/*
 * Wraps a GitRepository loaded from the file-backed cache for the repository's directory,
 * rethrowing a load NorteRexException as a RegistrationException. getRepository calls requireValid
 * before each return, and close delegates to registerWith on the loaded repository.
 */
package norterex;

import java.io.Closeable;
import java.io.File;

import org.jetbrains.annotations.NotNull;

public final class RepositoryHandle implements Closeable
{
	private static final Logger2 LOG=LoggerFactory.getLogger("deepgit.repository");
	private final GitRepository repository;


	public RepositoryHandle(@NotNull DirectoryRepository directoryRepository,@NotNull FileBackedCache cache)
	{
		final File directory=directoryRepository.getDirectory();
		try
		{
			repository=cache.load(directory);
		}
		catch (NorteRexException e)
		{
			throw new RegistrationException(e);
		}
	}


	@Override
	public void close()
	{

		repository.registerWith();
	}


	public GitRepository getRepository()
	{
		repository.requireValid();
		return repository;
	}
}
