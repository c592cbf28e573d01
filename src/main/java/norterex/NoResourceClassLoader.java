/*
 * Parent loader whose getResource never finds anything, so resource lookups stay inside the child
 * URLClassLoader's own jars.
 */
package norterex;

import java.net.URL;

import org.jetbrains.annotations.Nullable;

final class NoResourceClassLoader extends ClassLoader {

    @Nullable
    @Override
    public URL getResource(final String name) {
        return null;
    }
}
