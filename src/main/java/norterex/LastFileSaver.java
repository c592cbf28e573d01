/*
 * Consumer for a chosen File: it assigns the file to the static ToolInvocation.lastFile and stores
 * its absolute path in the settings map under EditorSetting.fileOpenKey.
 */
package norterex;

import java.io.File;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

class LastFileSaver implements ObjectConsumer {

	final Map settings;
	final ToolInvocation owner;

	LastFileSaver(ToolInvocation owner, Map map) {
		this.owner = owner;
		settings = map;
	}

	public void storeLastFile(@NotNull File file) {
		if (file == null) {
			throw new IllegalArgumentException(
				String.format(
					"Argument %s for @NotNull parameter must not be null",
					"0"
				)
			);
		} else {
			ToolInvocation.lastFile = file;
			EditorSetting.fileOpenKey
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
			// A non-File argument throws ClassCastException here, so nothing is stored.
			this.storeLastFile((File) file);
		}
	}
}
