/*
 * Writes an HPROF heap dump of the running JVM into the settings directory and reports the outcome
 * in a dialog. executeAction builds the file name from the build number and the current time, then
 * hands the file to writeHeapDump. writeHeapDump gets the HotSpot diagnostic bean, creating it on
 * first use and caching it in a static field shared by all instances.
 */
package norterex;

import com.sun.management.HotSpotDiagnosticMXBean;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class HeapDumpTask extends UiAction {

  /**
   * Created lazily on the first dump and reused by every later one; volatile so other threads see
   * the stored proxy.
   */
  private static volatile HotSpotDiagnosticMXBean diagnosticBean;

  private final InstallLayout environment;
  private final AppContext product;
  private final DialogParent parent;


  public HeapDumpTask(InstallLayout environment, AppContext product, DialogParent parent) {
    this.environment = environment;
    this.product = product;
    this.parent = parent;
  }


  @Override
  protected void executeAction() {
    // Names follow heap-dump-<build>-yyMMdd-HHmmss.hprof, and a null build number becomes the text
    // null. Locale.US keeps the digits ASCII whatever the default locale is.
    final SimpleDateFormat format = new SimpleDateFormat("yyMMdd-HHmmss", Locale.US);
    final File file = new File(environment.getSettingsDir(),
                               "heap-dump-" + product.getBuildNumber() + "-" + format.format(new Date()) + ".hprof");
    writeHeapDump(file);
  }


  private void writeHeapDump(File file) {
    final String filePath = file.getAbsolutePath();
    try {
      if (diagnosticBean == null) {
        try {
          diagnosticBean = ManagementFactory.newPlatformMXBeanProxy(
              ManagementFactory.getPlatformMBeanServer(),
              "com.sun.management:type=HotSpotDiagnostic",
              HotSpotDiagnosticMXBean.class);
        } catch (Exception exception) {
          // A failure to create the proxy is rethrown as UnsupportedOperationException, so the
          // catch below shows the unsupported-JVM error dialog.
          throw new UnsupportedOperationException(exception);
        }
      }
      // The true argument limits the dump to live, reachable objects.
      diagnosticBean.dumpHeap(filePath, true);
      MessageDialog.showInfo(
          "Create Heap Dump",
          "Successfully created heap dump.",
          "Please zip the file\n" + PathUtils.getNonBreakingName(file)
              + "\nand send it to " + AppLocations.getTertiaryPath() + " for investigation.",
          false,
          parent).show(DialogResultHandler.DUMMY);
    } catch (UnsupportedOperationException usoe) {
      MessageDialog.showError(
          "Create Heap Dump",
          "Could not create the heap dump.",
          "Most likely this Java Virtual Machine does not support this feature.",
          true,
          parent).show(DialogResultHandler.DUMMY);
    } catch (IOException ioe) {
      MessageDialog.showWarning(
          "Create Heap Dump",
          "Could not create the heap dump.",
          "It might be there are permission problems writing to\n"
              + PathUtils.getNonBreakingName(file) + "\n\nDetails: " + ioe.getMessage(),
          false,
          parent);
    }
  }

}
