/*
 * Converts files, file lists, dates, named constants and string maps to and from the string, long
 * and collection values of ValueWriter and ValueReader. File paths pass through an optional
 * PathConverter, which findPathMapper looks up from the writer or reader under the kind
 * filePathMapper; pathMapperContext builds a source holding one. Each read method expects the keys
 * its matching write method produces, so data written by one pair must be read back by the same
 * pair.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helpers to write and read files, dates, named constants and
 * string maps with value writers and readers.
 */
public class SettingsCodec {
    /**
     * The map has a single entry, so any kind other than filePathMapper yields null.
     */
    public static ExternalSource pathMapperContext(PathConverter mapper) {
        return DelegatingExternalObjects.fromMap(Collections.singletonMap("filePathMapper", mapper));
    }

    public static void writeFile(ValueWriter writer, String name, File file) {
        String path;
        String alternate;

        if (file != null) {
            PathConverter converter = findPathMapper(writer);

            if (converter != null) {
                path = converter.toPath(file);
            } else {
                path = file.getPath();
            }

            writer.putString(name, path);

            // The absolute path goes under name.absolute only when it differs from the stored
            // path; readFile falls back to the main path for that key, so equal values mean no
            // mapping took place.
            alternate = file.getAbsolutePath();
            boolean distinct = !Objects.equals(path, alternate);

            if (distinct) {
                writer.putString(name + ".absolute", alternate);
            }
        } else {
            // A null file writes null under both keys, so an earlier absolute path is overwritten
            // and readFile returns null.
            writer.putString(name, null);
            writer.putString(name + ".absolute", null);
        }
    }

    @Nullable
    public static File readFile(ValueReader reader, String name, @Nullable File defaultValue) throws DataException {
        // A default file only supplies the path string; the .absolute fallback then equals that
        // path, so the default comes back as a plain File.
        String pathDefault = defaultValue != null ? defaultValue.getPath() : null;
        String pathValue = reader.getString(name, pathDefault);

        if (pathValue == null) {
            return null;
        }

        String pathValueAbsolute = reader.getString(name + ".absolute", pathValue);
        // Equal strings mean the path is used as-is; e.g. main a/b with absolute /home/x/a/b
        // differs and goes on to the converter.
        boolean absolute = Objects.equals(pathValue, pathValueAbsolute);

        if (absolute) {
            return new File(pathValue);
        }

        PathConverter converter = findPathMapper(reader);
        File result;

        if (converter != null) {
            result = converter.toFile(pathValue);
        } else {
            result = new File(pathValue);
        }

        // When the mapped file does not exist but the stored absolute path does, the absolute one
        // is returned; a null absolute value skips this fallback.
        if (pathValueAbsolute != null && !result.exists()) {
            File absolute2 = new File(pathValueAbsolute);

            if (absolute2.exists()) {
                result = absolute2;
            }
        }

        return result;
    }

    public static void writeFileList(ValueWriter writer, String name, List files) throws DataException {
        PathConverter converter = findPathMapper(writer);
        List paths;

        // Null files are kept as null entries, but readFileListInto drops them, so a round trip
        // can shorten the list; lists store no .absolute keys.
        paths = new ArrayList(files.size());

        for (Iterator I = files.iterator(); I.hasNext();) {
            File file = (File) I.next();
            String path;

            if (file != null) {
                if (converter != null) {
                    path = converter.toPath(file);
                } else {
                    path = file.getPath();
                }
            } else {
                path = null;
            }

            paths.add(path);
        }

        writer.putCollection(name, paths);
    }

    public static List readFileList(ValueReader reader, String name) throws DataException {
        return readFileListInto(reader, name, new ArrayList());
    }

    public static List readFileListInto(ValueReader reader, String name, List result) throws DataException {
        List paths;

        paths = new ArrayList();
        reader.getCollection(name, paths);

        PathConverter converter = findPathMapper(reader);

        // Cleared only after the collection read, so a throwing getCollection leaves result
        // unchanged.
        result.clear();

        for (Iterator I = paths.iterator(); I.hasNext();) {
            String path = (String) I.next();
            if (path == null) {
                continue;
            }

            if (converter != null) {
                result.add(converter.toFile(path));
            } else {
                result.add(new File(path));
            }
        }

        return result;
    }

    public static void writeDate(ValueWriter writer, String name, Date date) {
        // Stored as milliseconds since the epoch; a null date stores a null Long.
        writer.putLong(name, date != null ? new Long(date.getTime()) : null);
    }

    @Nullable
    public static Date readDate(ValueReader reader, String name, Date defaultValue) throws DataException {
        // The default date is passed as its millisecond value, and a null Long from the reader
        // yields a null Date.
        Long value = reader.getLong(name, defaultValue != null ? new Long(defaultValue.getTime()) : null);
        Date result;

        if (value == null) {
            result = null;
        } else {
            result = new Date(value.longValue());
        }

        return result;
    }

    public static void writeEnumValue(ValueWriter writer, String name, NamedConstant value) {
        writer.putString(name, value != null ? value.getName() : null);
    }

    @Nullable
    public static NamedConstant readEnumValueFromList(@NotNull ValueReader reader, @NotNull String name, @Nullable NamedConstant defaultValue, @NotNull List values) throws DataException {
        // A null stored or defaulted name returns null, while an unknown name falls back to
        // defaultValue.
        String value = reader.getString(name, defaultValue != null ? defaultValue.getName() : null);

        NamedConstant constant;

        if (value == null) {
            return null;
        }

        // Matching is by exact name, and the first constant in the list with that name wins.
        for (Iterator I = values.iterator(); I.hasNext();) {
            constant = (NamedConstant) I.next();
            if (constant.getName().equals(value)) {
                return constant;
            }
        }

        return defaultValue;
    }

    @Nullable
    public static NamedConstant readEnumValueOfClass(@NotNull ValueReader reader, @NotNull String name, @Nullable NamedConstant defaultValue, @NotNull Class clazz) throws DataException {
        List values = NamedConstant.getConstants(clazz);
        NamedConstant result = readEnumValueFromList(reader, name, defaultValue, values);
        return result;
    }

    public static void writeStringMap(Map map, ValueWriter writer, String key) throws DataException {
        // Keys are written in sorted order, then each value under key.name; e.g. map {b=2, a=1}
        // under m writes m=[a, b], m.a=1, m.b=2.
        List keys = CollectionUtils.naturalSortedCopy(map.keySet());
        writer.putCollection(key, keys);

        for (Iterator I = keys.iterator(); I.hasNext();) {
            String current = (String) I.next();
            writer.putString(key + "." + current, (String) map.get(current));
        }
    }

    public static void readStringMap(Map map, ValueReader reader, String key) throws DataException {
        List keys;

        // The map is cleared before reading, so a failing getCollection leaves it empty.
        map.clear();

        keys = new ArrayList();
        reader.getCollection(key, keys);

        for (Iterator I = keys.iterator(); I.hasNext();) {
            String current = (String) I.next();
            map.put(current, reader.getString(key + "." + current, (String) null));
        }
    }

    @Nullable
    private static PathConverter findPathMapper(ExternalSource context) {
        Object kind = context.getExternalObject("filePathMapper");

        // An object stored under this kind that is not a PathConverter is treated as if no
        // converter were present.
        if (kind instanceof PathConverter) {
            return (PathConverter) kind;
        }

        return null;
    }
}
