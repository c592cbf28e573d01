/*
 * Default command-line extension: addOptions registers nothing, and applyOptions ignores its
 * arguments and returns false.
 */
package norterex;

import java.io.File;

import joptsimple.OptionParser;
import joptsimple.OptionSet;

public class CommandExtension
{
    public void addOptions(OptionParser parser) {

    }

    public boolean applyOptions(OptionSet options, InstallLayout layout, File dir) {
        return false;
    }
}
