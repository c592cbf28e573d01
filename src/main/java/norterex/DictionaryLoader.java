/*
 * Builds OpenOfficeSpellDictionary instances for a list of dictionary entries and an optional
 * default dictionary file, then keeps them for lookup by entry. The constructor does all the work,
 * and a local map keyed by File is shared between load and createDictionary so that each distinct
 * file is parsed once, even when several entries or the default name it. Entries are read from a
 * word file plus an affix file beside it, while the default is built from in-memory streams with
 * its file passed as the location.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.PatternSyntaxException;

import lombok.SneakyThrows;
import org.dts.spell.dictionary.OpenOfficeSpellDictionary;
import org.jetbrains.annotations.Nullable;

final class DictionaryLoader {

	private static final Logger2 log = LoggerFactory.getLogger("sc.spellcheck");
	/**
	 * Maps each DictionaryEntry to its loaded dictionary and is filled only in the constructor; an
	 * entry listed twice keeps a single mapping because put overwrites.
	 */
	private final Map dictionaries = new HashMap();
	private final OpenOfficeSpellDictionary defaultDictionary;

	public DictionaryLoader(List entries, @Nullable File defaultDictionary) {
		// Cache for this construction only, keyed by File equality, so two different path
		// spellings of the same file are parsed separately.
		Map dictionaryFiles = new HashMap();

		for (DictionaryEntry entry : (List<DictionaryEntry>) entries) {
			dictionaries.put(entry, load(entry.getFile(), dictionaryFiles));
		}

		// A null file leaves the default null, so callers of getDefaultDictionary must handle
		// null; a default file equal to an entry file reuses that entry's dictionary.
		this.defaultDictionary = defaultDictionary != null ? createDictionary(defaultDictionary, dictionaryFiles) : null;
	}

	public OpenOfficeSpellDictionary getDictionary(DictionaryEntry entry) {
		// Returns null for an entry that was not in the constructor's list.
		return (OpenOfficeSpellDictionary) dictionaries.get(entry);
	}

	public OpenOfficeSpellDictionary getDefaultDictionary() {
		return defaultDictionary;
	}

	/**
	 * SneakyThrows lets the IOException from opening files or from a wrapped pattern error escape
	 * unchecked, which aborts the whole constructor.
	 */
	@SneakyThrows
	private static OpenOfficeSpellDictionary load(File dictionary, Map dictionaryFiles) {
		if (dictionaryFiles.containsKey(dictionary)) {
			return (OpenOfficeSpellDictionary) dictionaryFiles.get(dictionary);
		}
		try (FileInputStream dictionarySteam = new FileInputStream(dictionary)) {
			InputStream affSteam = null;

			// without an affix file, a minimal one only declaring the encoding is used
			if (getAffixFile(dictionary).isFile()) {
				if (getAffixFile(dictionary).isFile()) {
					affSteam = new FileInputStream(getAffixFile(dictionary));
				}
			} else {
				affSteam = new ByteArrayInputStream("SET ISO8859-1".getBytes());
			}

			try {
				// The dictionary is cached only after it parses without throwing.
				OpenOfficeSpellDictionary dictionary1 = new OpenOfficeSpellDictionary(affSteam, dictionarySteam, (File) null, false);
				dictionaryFiles.put(dictionary, dictionary1);
				return dictionary1;
			} catch (PatternSyntaxException exception) {
				// A pattern error raised while parsing the dictionary data is logged with its
				// stack trace, then rethrown as an IOException carrying only the message.
				log.error(exception.getMessage(), exception);
				throw new IOException(exception.getMessage());
			} finally {
				// The affix stream is outside try-with-resources, so it is closed here; the word
				// stream closes through the outer try.
				if (affSteam != null) {
					affSteam.close();
				}
			}
		}
	}

	private static OpenOfficeSpellDictionary createDictionary(File dictionaryLocation, Map dictionaryFiles) {
		if (dictionaryFiles.containsKey(dictionaryLocation)) {
			return (OpenOfficeSpellDictionary) dictionaryFiles.get(dictionaryLocation);
		} else {
			// The default gets a minimal affix stream declaring the encoding and a fixed word
			// stream, with dictionaryLocation handed to the library rather than opened here.
			OpenOfficeSpellDictionary dictionary = new OpenOfficeSpellDictionary(
				new ByteArrayInputStream("SET ISO8859-1".getBytes()), new ByteArrayInputStream("1".getBytes()), dictionaryLocation, false
			  );
			dictionaryFiles.put(dictionaryLocation, dictionary);
			return dictionary;
		}
	}

	/**
	 * Swaps the extension for ".aff" in the same directory, e.g. "/dicts/en_US.dic" gives
	 * "/dicts/en_US.aff", and a name without a dot such as "words" gives "words.aff".
	 */
	private static File getAffixFile(File file) {
		String prefix = file.getName();
		int idx = prefix.lastIndexOf('.');

		if (idx != -1) {
			prefix = prefix.substring(0, idx);
		}

		return new File(file.getParent(), prefix + ".aff");
	}
}
