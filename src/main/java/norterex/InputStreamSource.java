package norterex;

import java.io.FileNotFoundException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Ability to allocate {@link InputStream}'s, such as from files.
 */
public interface InputStreamSource {
	/**
	 * Each call should return a fresh stream the caller closes.
	 */
	@NotNull
	InputStream createStream()
		throws FileNotFoundException, StreamReadException;
	
	@Override
	String toString();
}
