/*
 * Persists two records keyed by item index: the set of items passed to onStart, and a suppression
 * time for each item. load reads the XML file through a registry whose factory builds instances
 * bound to the same file. On read errors it reports them and returns an empty instance. save
 * writes the instance back under the root name UiConfig. As an ItemStore, onTick records a time
 * and isDue consults it, while onStart and isActive use the set.
 */
package norterex;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class NotificationSettings implements Persistable, ItemStore {
	
	private static final Logger2 LOG=LoggerFactory.getLogger("sc.settings");
	
	@NotNull
	public static NotificationSettings load(@NotNull File settingsFile, @NotNull Set<File> warnings) {
		// The registry is built first so that the fallback instance shares it.
		ClassIdentifierRegistry store = createStore(settingsFile);
		try {
			return (NotificationSettings) XmlDocumentIo.fromDocument(
					XmlDocumentIo.read(settingsFile), store, DescriptionErrorHandler.getInstance());
		} catch (DataException | SettingsFormatException e) {
			ErrorReporter.report(e, settingsFile, LOG, warnings);
		} catch (FileNotFoundException e) {
			ErrorReporter.report(e, settingsFile, LOG);
		}
		return new NotificationSettings(settingsFile, store);
	}

	@NotNull
	private final File settingsFile;
	@NotNull
	private final ClassIdentifierRegistry store;
	/**
	 * Indexes of items passed to onStart; isActive checks membership in this set.
	 */
	@NotNull
	private final Set readNotifications;
	/**
	 * Maps an item index to a time in milliseconds. A value of 0 means the item is suppressed with
	 * no end.
	 */
	@NotNull
	private final Map publishSuppressions;

	public NotificationSettings(@NotNull File settingsFile, @NotNull ClassIdentifierRegistry store) {
		readNotifications = new HashSet();
		publishSuppressions = new HashMap();
		this.settingsFile = settingsFile;
		this.store = store;
	}

	@Override
	public void onTick(@NotNull Notification item, long nowMs) {
		// Replaces any earlier time stored for this index.
		publishSuppressions.put(item.getIndex(), Long.valueOf(nowMs));
	}

	@Override
	public boolean isDue(@NotNull Notification item, long nowMs) {
		// An item is due when no entry exists. It is not due while the stored time is 0 or still
		// ahead. Once nowMs reaches the stored time, the entry is removed and true is returned.
		// Example: with a stored time of 5000, nowMs 4999 gives false, and nowMs 5000 removes the
		// entry and gives true.
		String key = item.getIndex();
		Long lastNotified = (Long) publishSuppressions.get(key);
		if (lastNotified == null) {
			return true;
		}
		if (lastNotified.longValue() == 0 || nowMs < lastNotified.longValue()) {
			return false;
		}
		publishSuppressions.remove(key);
		return true;
	}

	@Override
	public void onStart(@NotNull Notification item) {
		readNotifications.add(item.getIndex());
	}

	@Override
	public boolean isActive(@NotNull Notification item) {
		return readNotifications.contains(item.getIndex());
	}

	public void save() throws IOException {
		try {
			XmlDocumentIo.write(XmlDocumentIo.toDocument(this, "UiConfig", store), settingsFile);
		} catch (DataException e) {
			// Data errors during serialization are wrapped in RegistrationException.
			throw new RegistrationException(e);
		}
	}

	@NotNull
	private static ClassIdentifierRegistry createStore(final File settingsFile) {
		DefaultRegistry store = new DefaultRegistry();
		ColumnSettings.register(store);
		// Instances created while reading share this file and registry, so save on a loaded object
		// writes back to the same file.
		store.register("NotificationSettings", NotificationSettings.class, () -> new NotificationSettings(settingsFile, store));
		return store;
	}

	/**
	 * Sorting gives a stable order in the written file; the elements must be mutually comparable.
	 */
	private static Collection sortedCopy(Set items) {
		ArrayList result = new ArrayList(items);
		Collections.sort(result);
		return result;
	}

	@Override
	public void writeTo(@NotNull ValueWriter writer) throws DataException {
		writer.putCollection("readNotifications", sortedCopy(readNotifications));
		// The key list is written first; readFrom uses it to find each key's dontPublishUntil-
		// entry.
		Collection dontPublish = sortedCopy(publishSuppressions.keySet());
		writer.putCollection("dontPublishNotifications", dontPublish);
		for (String item : (Collection<String>) dontPublish) {
			Long lastNotified = (Long) publishSuppressions.get(item);
			if (lastNotified != null) {
				writer.putLong("dontPublishUntil-" + item, lastNotified.longValue());
			}
		}
	}

	@Override
	public void readFrom(@NotNull ValueReader reader) throws DataException {
		// readNotifications is not cleared here, unlike publishSuppressions.
		reader.getCollection("readNotifications", readNotifications);
		publishSuppressions.clear();
		Set dontPublish = new HashSet();
		reader.getCollection("dontPublishNotifications", dontPublish);
		for (String item : (Set<String>) dontPublish) {
			// A missing time defaults to 0, which isDue treats as suppressed with no end.
			long lastNotified = reader.getLong("dontPublishUntil-" + item, 0L);
			publishSuppressions.put(item, Long.valueOf(lastNotified));
		}
	}

}
