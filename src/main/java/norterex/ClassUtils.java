/*
 * Static helpers for reflection and classpath resources. They cast after a type check, find the
 * local file a class was loaded from, turn a class's package into a slash path for resources and
 * bundles, and open or locate resources. Failures give null, throw, or fall back, depending on the
 * method. Diagnostics go to the "q.classUtils" logger.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.ResourceBundle;

import org.jetbrains.annotations.Nullable;

public class ClassUtils {

    private ClassUtils() {
    }

    @Nullable
    public static <T> T castIfInstance(@Nullable Object obj, Class<T> type) {
        // isAssignableFrom also accepts subclasses and implementations; null input or a mismatch
        // returns null instead of throwing ClassCastException.
        return obj != null && type.isAssignableFrom(obj.getClass()) ? type.cast(obj) : null;
    }

    @Nullable
    public static File getClassLocation(Class type) {
        LoggerFactory.getLogger("q.classUtils").debug("class = " + type);
        URL url = type.getProtectionDomain().getCodeSource().getLocation();
        LoggerFactory.getLogger("q.classUtils").debug("url = " + url);
        try {
            // Only file URLs map to a local File; any other protocol returns null.
            if (!Objects.equals(url.getProtocol(), "file")) {
                return null;
            }
            // returns an encoded string
            String path = URLDecoder.decode(url.getFile(), "UTF-8");
            // Decoding turns escapes such as %20 back into plain characters before the File is
            // built.
            File file = new File(path);
            LoggerFactory.getLogger("q.classUtils").debug("file = " + file);
            return file;
        }
        catch (UnsupportedEncodingException e) {
            Assertions.exception(e);
            return null;
        }
    }

    public static String getResourcePath(Class type, String resourceName) {
        String packageName = type.getPackage().getName();
        // The capacity equals the final length, e.g. package "a.b" with "x.properties" gives
        // "a/b/x.properties", 16 characters.
        StringBuilder path = new StringBuilder(packageName.length() + 1 + resourceName.length()).append(packageName);
        TextUtils.replaceChar(path, '.', '/');
        path.append('/').append(resourceName);
        return path.toString();
    }

    public static ResourceBundle getResourceBundle(Class type, String resourceName) {
        String path = getResourcePath(type, resourceName);
        try {
            return ResourceBundle.getBundle(path);
        }
        catch (MissingResourceException e) {
            // The failure is logged and then rethrown, so callers still receive the
            // MissingResourceException.
            LoggerFactory.getLogger("q.classUtils").warn("Could not load resource " + path);
            throw e;
        }
    }

    public static InputStream openResource(String path) throws IOException {
        // Class.getResourceAsStream resolves a path without a leading "/" relative to this class's
        // package.
        InputStream is = ClassUtils.class.getResourceAsStream(path);
        if (is == null) throw new IOException("Resource '" + path + "' not found!");
        return is;
    }

    @Nullable
    public static URL getJarResourceUrl(Class type, String path) {
        // The path must be absolute because it is appended right after "!", e.g. "/img/a.png"
        // gives "jar:<location>!/img/a.png".
        Assertions.check(path.startsWith("/"));
        URL jarUrl = type.getProtectionDomain().getCodeSource().getLocation();
        try {
            URL fileUrl = new URL("jar:" + jarUrl + "!" + path);
            // Opening and closing the stream proves the entry exists; any IOException, including a
            // malformed URL, falls back to type.getResource.
            fileUrl.openStream().close(); // perform a file check
            return fileUrl;
        }
        catch (IOException ex) {
            return type.getResource(path);
        }
    }
}
