/*
 * Builds a menu action that opens the installed license.html in a browser, resolving its file URL
 * once, when the action is created.
 */
package norterex;

import java.io.File;
import java.net.MalformedURLException;

import org.jetbrains.annotations.NotNull;

public final class LicenseAction extends OpenUrlAction {
    public static final String title6 = DialogStrings.appendEllipsis("License Agreement");
    public static final String description = "Shows the " + AppLocations.getSecondaryPath() + " license agreement.";

    public static UiAction create(@NotNull InstallLayout layout, @NotNull DialogParent dialogParent) {
        UiAction result = new LicenseAction(layout, dialogParent);
        result.setName(title6);
        result.setToolTip(description);
        return result;
    }

    public LicenseAction(@NotNull InstallLayout layout, @NotNull DialogParent dialogParent) {
        super(null, getLicenseUrl(layout), "Open Browser", dialogParent);
    }

    public static String getLicenseUrl(InstallLayout layout) {
        try {
            File licenseFile = new File(layout.getDataDir(), "license.html");
            // On Linux, when the data directory sits directly under /usr/share and has no
            // license.html, the file is looked for under /usr/share/doc/<data dir name>/ instead,
            // e.g. /usr/share/app becomes /usr/share/doc/app/license.html.
            if (Platform2.isLinux()) {
                File parent = layout.getDataDir().getParentFile();
                if (parent != null &&
                        "/usr/share".equals(parent.getAbsolutePath()) &&
                        !licenseFile.isFile()) {
                    licenseFile = new File(new File(new File(parent, "doc"), layout.getDataDir().getName()), licenseFile.getName());
                }
            }
            // Going through URI percent-escapes the path and gives it a file: scheme.
            return licenseFile.toURI().toURL().toExternalForm();
        }
        catch (MalformedURLException e) {
            // A malformed URL is rethrown unchecked as a RegistrationException.
            throw new RegistrationException(e);
        }
    }
}
