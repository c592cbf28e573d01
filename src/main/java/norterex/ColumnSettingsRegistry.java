/*
 * Keeps one ColumnSettings per string key, creating entries on first lookup, and persists all of
 * them under a caller-given prefix. The sorted key list goes under prefix + ".keys" and each entry
 * under prefix + ".value." + key, so prefix "t" and key "main" give "t.value.main".
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class ColumnSettingsRegistry implements SettingsLookup {
	@Override
	public ColumnSettings getSettings( @NotNull String key ) {
		// Never returns null; the new instance is stored, so callers change the shared settings in
		// place.
		ColumnSettings settings = ( ColumnSettings ) this.settingsByKey.get( key );
		if( settings == null ) {
			settings = new ColumnSettings();
			this.settingsByKey.put( key, settings );
		}

		return settings;
	}

	public void removeSettings( @NotNull String key ) {
		this.settingsByKey.remove( key );
	}

	public void write( @NotNull String keyPrefix, @NotNull ValueWriter writer ) throws DataException {
		List keys = new ArrayList( this.settingsByKey.keySet() );
		// Sorting keeps the written output in the same order from run to run.
		Collections.sort( keys );
		writer.putCollection( keyPrefix + ".keys", keys );
		Iterator iterator = keys.iterator();

		while( iterator.hasNext() ) {
			String key = ( String ) iterator.next();
			writer.putPersistable( keyPrefix + ".value." + key, ( Persistable ) this.settingsByKey.get( key ) );
		}

	}

	public void read( @NotNull String keyPrefix, @NotNull ValueReader reader ) throws DataException {
		Set keys = new HashSet();
		reader.getCollection( keyPrefix + ".keys", keys );
		// Cleared only after the key list is read, so a failure there leaves the map unchanged;
		// keys whose value reads as null are skipped.
		this.settingsByKey.clear();
		Iterator iterator = keys.iterator();

		while( iterator.hasNext() ) {
			String key = ( String ) iterator.next();
			ColumnSettings settings = ( ColumnSettings ) reader.getPersistable( keyPrefix + ".value." + key, ( Persistable ) null );
			if( settings != null ) {
				this.settingsByKey.put( key, settings );
			}
		}

	}

	private final Map settingsByKey = new HashMap();
}
