/*
 * Notification listing settings files that could not be read and noting that backups were made.
 * render writes each name in bold, joined by commas and a final "and". The plural "s" and the
 * backup wording depend on the number of backup files.
 */
package norterex;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class SettingsReadErrorMessage extends Notification {

	final AppBootstrap owner;
	final Set backupFiles;
	final List unreadableFiles;

	SettingsReadErrorMessage(AppBootstrap owner, String id, String title, String key, Severity2 severity, NotificationGroup group, boolean permanent, ItemObserver model, Set backupFiles, List unreadableFiles) {
		super(id, title, key, severity, group, permanent, model);
		this.owner = owner;
		this.backupFiles = backupFiles;
		this.unreadableFiles = unreadableFiles;
	}

	@Override
	public void render(@NotNull TextAttributes wk) {
		wk.setLinkData("Settings file");
		if (backupFiles.size() > 1) wk.setLinkData("s");
		wk.setLinkData(" ");
		int count = unreadableFiles.size();
		// Separators follow each name but the last: three names read a, b and c; two read a and b;
		// one is just the name.
		for (int i = 0; i < count; i++) {
			String name = (String)unreadableFiles.get(i);
			wk.setBold(true);
			wk.setLinkData(name);
			wk.setBold(false);
			if (i < count-2) {
				wk.setLinkData(", ");
			} else if (i == count-2) {
				wk.setLinkData(" and ");
			}
		}
		wk.setLinkData(" could not be read.");
		wk.ensureTrailingNewlines(2);
		if (backupFiles.size() == 1) {
			wk.setLinkData("A backup file was");
		} else {
			wk.setLinkData("Backup files were");
		}
		wk.setLinkData(" created for further investigation.");
	}

}
