/*
 * Reads and writes string values addressed by section and key, with an optional subsection when
 * storing. It offers single and multi-value forms, key listing and removal, and an optional
 * backing file.
 */
package norterex;

import java.io.File;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public interface RepoStore {
    @Nullable
    File getFile();

    String resolveValue(String section, String key, String defaultValue);

    Set getKeys(String section);

    void storeValue(String section, String subsection, String key, String value);

    void storeValues(String section, String subsection, String key, List values);

    String[] loadValues(String section, String key, String defaultValue);

    void removeValue(String section, String key, String value);

    void removeKey(String section, String key);
}
