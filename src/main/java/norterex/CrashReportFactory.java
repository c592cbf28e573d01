/*
 * Creates an InternalErrorDialog for a crash result file and a parent window.
 */
package norterex;

import java.io.File;

public interface CrashReportFactory {
    InternalErrorDialog createInstance(File result, boolean allowUpload, DialogParent parentWindow);
}
