/*
 * Resolves tool variable keys for command lines. A value from the environment's variable map wins;
 * otherwise a key equal to a known EditorSetting token resolves to itself, and any other key
 * resolves to null.
 */
package norterex;

import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ToolVariableResolver implements Converter {

	private final Map variableMap;
	private final Collection toolIds;
	final ToolEnvironment variableSource;

	ToolVariableResolver(ToolEnvironment localVariables) {
		this.variableSource = localVariables;
		// The map and the token collection are both read once, at construction.
		this.variableMap = variableSource.getVariables();
		this.toolIds = EditorSetting.allTokens();
	}

	@Nullable
	public String resolve(@NotNull String key) {
		String value = (String) variableMap.get(key);
		if (value != null) {
			return value;
		}
		for (ToolVariable id : (Collection<ToolVariable>) toolIds) {
			if (id.getKey().equals(key)) {
				return key;
			}
		}
		return null;
	}


	@Nullable
	@Override
	public Object convert(@NotNull Object key) {
		return resolve((String) key);
	}
}
