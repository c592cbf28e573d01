/*
 * Privileged action whose result is the java.library.path system property, read through
 * SystemProps.
 */
package norterex;

import java.security.PrivilegedAction;

final class LibraryPathReader implements PrivilegedAction {
    public String getLibraryPath(){
        return SystemProps.getSystemProperty("java.library.path");
    }

    @Override
    public Object run() {
        return getLibraryPath();
    }

}
