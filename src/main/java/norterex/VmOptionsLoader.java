/*
 * Turns a properties-style options file in the settings directory into system properties and a
 * PropertyRegistry. The constructor fixes both file paths, createFiles creates any missing ones,
 * and load copies each option into the system properties unless it is already set. Load then fills
 * the registry and sets font values. Failures are rethrown unchanged, even checked ones that are
 * never declared.
 */
package norterex;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Objects;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;

public final class VmOptionsLoader {
    private final File optionsFile;
    private final File userOptionsFile;

    public VmOptionsLoader(@NotNull InstallLayout installLayout, @NotNull String optionsFileName, @NotNull String userOptionsFileName)
    {
        File settingsPath = installLayout.getSettingsDir();
        File applicationPath = installLayout.getApplicationDir();

        optionsFile = new File(settingsPath, optionsFileName);

        File userOptionsFile;
        try {
            // The user file is only set when relativize, applied to the application directory and
            // the settings directory, returns non-null; a null result or any exception leaves it
            // null.
            userOptionsFile = PathUtils2.relativize(applicationPath, settingsPath.getAbsoluteFile()) != null
                ? new File(applicationPath, userOptionsFileName) : null;
        }
        catch (Throwable ignore) {
            userOptionsFile = null;
        }
        this.userOptionsFile = userOptionsFile;
    }

    /**
     * createNewFile leaves existing files untouched; any error, checked or not, propagates through
     * rethrow.
     */
    public void createFiles()
    {
        try {
            optionsFile.createNewFile(); // This will fail if the parent directory is not writable
            if (userOptionsFile != null) {
                userOptionsFile.createNewFile(); // This will fail if the parent directory is not writable
            }
        }
        catch (Throwable ex) {
            rethrow(ex);
        }
    }

    public PropertyRegistry load() {
        try {
            final PropertyRegistry result = new PropertyRegistry(optionsFile);
            if (optionsFile.isFile()) {
                Properties props = new Properties();
                try (InputStream is = new FileInputStream(optionsFile)) {
                    props.load(is);
                }

                // The "settings" property is not taken over from the options file
                String settingsPropertyName = InstallLayout.settingsPropertyName();

                for (Object o : props.keySet()) {
                    String key = o.toString();
                    // A key written as -Dname is treated as name, so -Dfoo=1 sets the system
                    // property foo.
                    if (key.startsWith("-D")) {
                        o = key.substring(2);
                    }
                    if (Objects.equals(o, settingsPropertyName)) {
                        LoggerFactory.getLogger("vmoptions").warn(
                            "Ignoring " + o + "-value in " + optionsFile.getAbsolutePath());
                        continue;
                    }

                    String value = TextUtils.nullToEmpty(props.getProperty(key));
                    // One pair of surrounding double quotes is stripped, so "a b" becomes a b.
                    if (value.startsWith("\"") && value.endsWith("\""))
                        value = value.substring(1, value.length()-1);

                    // A property already set in the JVM keeps its value over the file's and is not
                    // recorded as an override.
                    if (System.getProperty(o.toString()) == null) {
                        System.setProperty(o.toString(), value);
                        result.setOverride(o.toString(), value);
                    }
                }

                // This default of true is applied only when an options file exists and the
                // property is unset.
                if (System.getProperty("java.net.preferIPv4Stack") == null) {
                    System.setProperty("java.net.preferIPv4Stack", "true");
                }
            }

            result.load();

            // These are set after result.load(), so loading cannot replace them.
            result.setStringValue("monospaceFont.name", EventQueue.monospaceFamily);
            result.setIntValue("monospaceFont.size", EventQueue.baseFontSize);
            return result;
        }
        catch (Throwable ex) {
            rethrow(ex);
            // Never reached, because rethrow always throws; it only satisfies the compiler.
            return null;
        }
    }

    public File getOptionsFile() {
        return optionsFile;
    }

    /**
     * T is inferred as RuntimeException at the call sites, so checked exceptions leave without a
     * throws clause; the cast is erased and ex itself is thrown.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable ex) throws T {
        throw (T)ex;
    }
}
