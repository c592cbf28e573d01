/*
 * Holds the low-level property definitions and their persisted overrides. load reads a
 * tab-separated definitions list into typed Property objects keyed by name, from a bundled
 * resource in release builds and from a build-directory file otherwise. A property counts as
 * read-only when its prefixed name was already a system property at construction. The set*Value
 * methods replace a property's default, snapshot hands the UI a sorted list and records each
 * current value, collectChangeState compares against that record, and save writes overrides plus
 * changed values to the file.
 */
package norterex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PropertyRegistry {
	private static final Logger2 LOG= LoggerFactory.getLogger("properties");

	/** Returns the system property name for the given property key. */
	public static String toVmKey(String key) {
		return SystemProps.prefixed(key);
	}

	/**
	 * Names are captured once in the constructor, so system properties set later do not make a
	 * property read-only.
	 */
	private final Set systemPropertyNames;
	/**
	 * Raw key/value pairs from setOverride. save writes them back unless they belong to a defined
	 * property.
	 */
	private final Map  overrides;
	/**
	 * Property definitions by unprefixed key; a duplicate key in the definitions replaces the
	 * earlier entry.
	 */
	private final Map properties;
	/**
	 * Prefixed keys from markRemoved, which save drops after all other entries are added.
	 */
	private final Set removedKeys;
	private final File file;

	public PropertyRegistry(File aFile) {
		this.systemPropertyNames = new HashSet();
		this.overrides           = new HashMap();
		this.properties          = new HashMap();
		this.removedKeys         = new HashSet();
		this.file                = aFile;
		this.systemPropertyNames.addAll(System.getProperties().stringPropertyNames());
	}

	public void setOverride(String key, String val)
	{
		this.overrides.put(key, val);
	}

	/**
	 * Parse errors surface as IOException and are logged, not thrown, and properties parsed before
	 * the failing line stay registered. A missing definitions file leaves the registry unchanged.
	 */
	public void load() {
		try {
			InputStream in = Debug.isRelease()
				? this.getClass().getResourceAsStream("system-properties")
				: new FileInputStream(new File(".build\\system-properties"));
				Throwable primary = null;

			try {
				this.parse(in);
			}
			catch (Throwable t) {
				primary = t;
				throw t;
			}
			finally {
				if (in != null) {
					if (primary != null) {
						try {
							in.close();
						}
						catch (Throwable closeError) {
							primary.addSuppressed(closeError);
						}
					}
					else {
						in.close();
					}
				}
			}

		}
		catch (FileNotFoundException ignored) {
			// a missing definitions file is ignored
		}
		catch (IOException e) {
			LOG.error(e.getMessage(), e);
		}
	}

	/**
	 * An unknown key is ignored, and a key of another type throws in non-release builds and is
	 * ignored in release builds. On a match, val becomes the new default and the current value is
	 * re-derived from system properties through the dependency keys.
	 */
	public void setBooleanValue(@NotNull String key, boolean val) {
		if (key == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		else {
			Property prop = (Property)this.properties.get(key);
			if (!(prop instanceof BooleanProperty))
			{
				if (prop != null && !Debug.isRelease()){
					throw new RegistrationException();
				}
				else {
					return;
				}
			}
			else {
				((BooleanProperty)prop).applyValue(val);
			}
		}
	}

	/**
	 * Same type rules as setBooleanValue, plus the range check below; an unknown key is ignored.
	 */
	public void setIntValue(@NotNull String key, int val) {
		if (key == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		else {
			Property prop = (Property)this.properties.get(key);

			IntegerProperty intProp= prop instanceof IntegerProperty
					? (IntegerProperty)prop : null;
			if (intProp != null) {
				// True means val lies inside [min, max]. With min 0 and max 10,
				// val 11 is ignored in release builds and throws otherwise.
				boolean inRange =val >= intProp.minValue && val <= intProp.maxValue;
				if (!inRange){
					if(Debug.isRelease()) {
						return;
					}
					else {
						throw new RegistrationException();
					}
				}
				else {
					intProp.applyValue(val);
				}
			}
			else if (prop != null && !Debug.isRelease()){
				throw new RegistrationException();
			}
		}
	}

	/**
	 * Same type rules as setBooleanValue; both arguments must be non-null.
	 */
	public void setStringValue(@NotNull String key, @NotNull String val) {
		if (key == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		else if (val == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		}
		else {
			Property prop = (Property)this.properties.get(key);
			if (!(prop instanceof StringProperty)){
				if(prop != null && !Debug.isRelease()){
					throw new RegistrationException();
				}
				else {
					return;
				}
			}
			else {
				((StringProperty)prop).applyValue(val);
			}
		}
	}

	/**
	 * The list is sorted by key. Calling saveValue on each entry makes this moment the baseline
	 * for hasUnsavedChange.
	 */
	public ObservableItemList snapshot() {
		ObservableItemList result= new ObservableItemList(CollectionUtils.sortedCopy(this.properties.values(), Comparator.comparing(Property::getKey)));

		for (Property property : (Iterable<Property>) result) {
			property.saveValue();
		}

		return result;
	}

	/**
	 * Both arrays need at least one element, and index 0 of each is reset to false first. For each
	 * property changed since the snapshot, hasChanges becomes true, and appliedToSystem becomes
	 * true when applyToSystem returns true, which happens when the override flag is set. Example:
	 * one changed property without the flag plus one unchanged property gives hasChanges true and
	 * appliedToSystem false.
	 */
	public void collectChangeState(List properties, boolean[] hasChanges, boolean[] appliedToSystem) {
		hasChanges[0] = false;
		appliedToSystem[0] = false;

		for (Property prop : (List<Property>) properties) {
			if (prop.hasUnsavedChange()) {
				hasChanges[0] = true;
				if (prop.applyToSystem()) {
					appliedToSystem[0] = true;
				}
			}
		}
	}

	/**
	 * Builds the file in four passes whose order matters: overrides, then the values of defined
	 * properties, then removal of dependency keys, then removal of marked keys. Each later pass
	 * can undo what an earlier one put. Write failures are logged, not thrown.
	 */
	public void save()
	{
		Properties props = new SortedProperties(this);
		String prefix = SystemProps.getPrefix() + ".";
		Iterator it = this.overrides.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry)it.next();
			String k = (String)entry.getKey();
			boolean skip = false;
			// Example: with prefix P, an override 'P.foo' is skipped when foo is a defined
			// property, while 'P.bar' for an undefined bar and keys without the prefix are kept.
			if(k.startsWith(prefix)) {
				String name = k.substring(prefix.length());
				if(this.properties.containsKey(name))
					// entries of known properties are written below
					skip = true;
			}
			if(!skip)
				props.put(k, entry.getValue());
		}

		for (Map.Entry pe : (Set<Map.Entry>) this.properties.entrySet()) {
			Property p = (Property)pe.getValue();
			String key = toVmKey((String)pe.getKey());
			// A property at its default, or read-only, has its key removed.
			if (p.isChanged() && !p.isReadOnly()) {
				props.put(key, p.valueString());
			}
			else {
				props.remove(key);
			}
		}

		for (Property p : (Iterable<Property>) this.properties.values()) {
			// Every dependency key other than the property's own is removed, even when an earlier
			// pass put it there for another property whose key is listed as a dependency.
			for (String dep : (List<String>) p.dependencies) {
				if (!p.key.equals(dep))
				{
					props.remove(toVmKey(dep));
				}
			}
		}

		// Runs last, so a marked key is dropped even when its property is changed.
		for (String key : (Set<String>) this.removedKeys) {
			props.remove(key);
		}

		LOG.info("writing properties file " + this.file.getAbsolutePath());

		try {
			OutputStream out = new FileOutputStream(this.file);
			Throwable primary = null;

			try {
				props.store(out, "Written by " + AppLocations.getSecondaryPath() + ". Trailing spaces might matter!");
			}
			catch (Throwable t) {
				primary = t;
				throw t;
			}
			finally {
				if (out != null) {
					if (primary != null) {
						try {
							out.close();
						}
						catch (Throwable closeError) {
							primary.addSuppressed(closeError);
						}
					}
					else {
						out.close();
					}
				}
			}
		}
		catch (IOException e) {
			LOG.error("error writing properties file " + this.file.getAbsolutePath(), e);
		}
	}

	public void markRemoved(String key) {
		// Stored already prefixed, because save compares it against file keys.
		this.removedKeys.add(SystemProps.prefixed(key));
	}

	/**
	 * Each line is split on tabs, and fewer than 3 fields throws. After key and type, Boolean has
	 * value, description, dependencies and override flag (6 fields). String has value, choices,
	 * description, dependencies and a last flag (7). Integer has value, min, max, description,
	 * dependencies and a last flag (8). A line with another type is skipped. The last flag goes to
	 * the constructor's vmOverride parameter, and isSystemProperty goes to readOnly.
	 */
	private void parse(InputStream in) throws IOException {

		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));

		for(String line= reader.readLine(); line != null; line = reader.readLine()) {
			List fields = TextUtils.splitWithDelimiters(line, "\t", false);
			int len = fields.size();
			if (len < 3) {
				throw new IOException("Invalid line '" + line + "'");
			}

			String key = (String)fields.get(0);
			String type = (String)fields.get(1);
			if ("Boolean".equals(type)) {
				if (fields.size() != 6) {
					throw new IOException("Invalid line '" + line + "' for property '" + key + "'");
				}

				boolean val = (Assertions.checkNotNull(this
						.parseOptionalBoolean(key, (String)fields.get(2), true))).booleanValue();
				String desc = StringEscaper.unescape((String)fields.get(3));
				List deps = createPropertyList(key, (String)fields.get(4));
				boolean override = Assertions.checkNotNull(this.parseOptionalBoolean(key, (String)fields.get(5), true));
				this.properties.put(key, new BooleanProperty(key, desc, val, this.isSystemProperty(key), deps, override));
			} else if ("String".equals(type)) {
				if (len != 7) {
					throw new IOException("Invalid line '" + line + "' for property '" + key + "'");
				}

				String value = StringEscaper.unescape((String)fields.get(2));
				List choices = parseList((String)fields.get(3));
				String description = StringEscaper.unescape((String)fields.get(4));
				List dependencies = createPropertyList(key, (String)fields.get(5));
				boolean readOnly = Assertions.checkNotNull(this.parseOptionalBoolean(key, (String)fields.get(6), true)).booleanValue();
				this.properties.put(key, new StringProperty(key, description, value, choices, this.isSystemProperty(key), dependencies, readOnly));
			} else if ("Integer".equals(type)) {
				if (len != 8) {
					throw new IOException("Invalid line '" + line + "' for property '" + key + "'");
				}

				int value = Assertions.checkNotNull(this.parseOptionalInt(key, (String)fields.get(2), true)).intValue();
				Integer min = this.parseOptionalInt(key, (String)fields.get(3), false);
				Integer max = this.parseOptionalInt(key, (String)fields.get(4), false);
				String textX = StringEscaper.unescape((String)fields.get(5));
				// Empty min or max falls back to 0 or Integer.MAX_VALUE; for example, fields '5',
				// '', '100' give value 5 in [0, 100].
				int minV = min != null ? min.intValue() : 0;
				int maxV = max != null ? max.intValue() : Integer.MAX_VALUE;
				List dependencies = createPropertyList(key, (String)fields.get(6));
				boolean readOnly = Assertions.checkNotNull(this.parseOptionalBoolean(key, (String)fields.get(7), true)).booleanValue();
				this.properties.put(key, new IntegerProperty(key, textX, value, minV, maxV, this.isSystemProperty(key), dependencies, readOnly));
			}
		}
	}

	/**
	 * Choices are comma-separated after unescaping, and the returned list is unmodifiable.
	 */
	private List parseList(String str) {
		return Collections.unmodifiableList(TextUtils.splitWithDelimiters(StringEscaper.unescape(str), ",", false));
	}

	private boolean isSystemProperty(String key) {
		return this.systemPropertyNames.contains(toVmKey(key));
	}

	@Nullable
	private Integer parseOptionalInt(String key, String val, boolean mandatory) throws IOException {
		// Presence is checked via emptyToNull, but the original string is parsed. A non-number
		// becomes an IOException, which load logs.
		String trimmed = TextUtils.emptyToNull(val);
		if (trimmed == null) {
			if (mandatory) {
				throw new IOException("Mandatory int for property '" + key + "' not found.");
			}
			return null;
		}
		try {
			return Integer.parseInt(val);
		} catch (NumberFormatException nfe) {
			throw new IOException(nfe);
		}
	}

	@Nullable
	private Boolean parseOptionalBoolean(String key, String val, boolean mandatory) throws IOException {
		String t= TextUtils.emptyToNull(val);

		if (t == null) {
			if (mandatory) {
				throw new IOException("Mandatory boolean for property '" + key + "' not found.");
			}
			return null;
		}
		// Boolean.valueOf yields true only for 'true' in any case, so 'yes' or '1' reads as false
		// without error.
		return Boolean.valueOf(val);
	}

	/**
	 * The list always starts with the property's own key, followed by each token of val.
	 * applyValue relies on this order, and save keeps the own key when removing dependency keys.
	 */
	private static List createPropertyList(String name, String val) {
		List list= new ArrayList();
		list.add(name);

		for (String t: (Iterable<String>) TextUtils.tokenize(val, ", ")) {
			list.add(t);
		}

		return list;
	}
}
