package norterex;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads the small text files Git keeps in its directory, such as BISECT_START or a rebase's
 * message.
 */
public final class TextFiles {

	private TextFiles() {
	}

	/**
	 * @return the file's content read as UTF-8 without its final line break, or null when the file
	 * is missing or cannot be read
	 */
	@Nullable
	public static String readText(@NotNull File file) {
		if (!file.isFile()) {
			return null;
		}
		final String text;
		try {
			text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		}
		int end = text.length();
		if (end > 0 && text.charAt(end - 1) == '\n') {
			end--;
			if (end > 0 && text.charAt(end - 1) == '\r') {
				end--;
			}
		}
		return text.substring(0, end);
	}
}
