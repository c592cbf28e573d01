/*
 * Exposes the variables, files and name of a PathEnvironment built from the page's current session
 * result and the install layout. Each call builds a new PathEnvironment, so it reflects the result
 * at that moment, and three calls make three separate instances.
 */
package norterex;

import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SettingsSnapshotAdapter implements ToolEnvironment {
	final InstallLayout context;
	final PreferencesPage source;

	SettingsSnapshotAdapter(PreferencesPage source, InstallLayout context) {
		this.source = source;
		this.context = context;
	}

	@Override
	@NotNull
	public Map getVariables() {
		return new PathEnvironment((com.miratra.norterex.Preferences)source.sessionHandle.getResult(), context).getVariables();
	}

	@Override
	@NotNull
	public Collection getFiles() {
		return new PathEnvironment((com.miratra.norterex.Preferences)source.sessionHandle.getResult(), context).getFiles();
	}

	@Override
	@Nullable
	public String getName() {
		return new PathEnvironment((com.miratra.norterex.Preferences)source.sessionHandle.getResult(), context).getName();
	}
}
