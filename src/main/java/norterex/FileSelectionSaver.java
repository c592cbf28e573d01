/*
 * Consumer for a chosen File: it records the file through ToolInvocation.setSaveFile and stores
 * its absolute path in the settings map under EditorSetting.fileSaveKey.
 */
package norterex;

import java.io.File;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

class FileSelectionSaver implements ObjectConsumer {

	final Map settings;
	final ToolInvocation owner;

	FileSelectionSaver(ToolInvocation owner, Map map) {
		this.owner = owner;
		settings = map;
	}

	public void storeFile(@NotNull File file) {
		if (file == null) {
			throw new IllegalArgumentException(
				String.format(
					"Argument %s for @NotNull parameter must not be null",
					"0"
				)
			);
		} else {
			ToolInvocation.setSaveFile(file);
			EditorSetting.fileSaveKey
				.putValue(file.getAbsolutePath(), settings);
		}
	}

	@Override
	public void consume(@NotNull Object file) {
		if (file == null) {
			throw new IllegalArgumentException(
				String.format(
					"Argument %s for @NotNull parameter must not be null",
					"0"
				)
			);
		} else {
			// A non-File argument fails here with a ClassCastException before anything is stored.
			this.storeFile((File) file);
		}
	}
}
