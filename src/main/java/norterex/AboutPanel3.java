/*
 * Supplies an about panel to AboutPanel through overridden hooks: the setup runner's license, a
 * splash logo, fixed credit lines, a build-info source and a fixed int array. The license text
 * hook yields an empty string. The license area is filled instead by an AccountPanel, which is
 * built from the stored setup runner and the panel's owner.
 */
package norterex;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class AboutPanel3 extends AboutPanel {
   /**
    * Read only by addLicenseSection, which passes it to the AccountPanel. It is assigned after the
    * super call and the null checks return.
    */
   private final SetupRunner application;

   public AboutPanel3(@NotNull SetupRunner application, @Nullable Runnable runnable, @NotNull InstallLayout layout, @NotNull TaskContext context, @NotNull DialogParent parent) {
      // super must come first, so a null setup runner fails with a NullPointerException from
      // getSetup() before the null checks below run.
      super(runnable, layout, application.getSetup().getLicense(), context, LicenseInfoPanel.dateFormat, parent);
      if (application == null) {
         // The quoted number is the parameter's position. Position 1, the runnable, is nullable
         // and has no check.
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      }
      if (layout == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
      }
      if (context == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
      }
      if (parent == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
      }
      this.application = application;
      this.setTitle(AboutTexts.aboutTitle());
   }

   @Override
   protected Image getLogo() {
      return DeepGitImages.getSplashImage();
   }

   @Override
   protected String getLicenseText(License license, DateFormat format) {
      // The license text is empty because addLicenseSection draws the license area with an
      // AccountPanel rather than from formatted license text.
      return "";
   }

   @Override
   protected List getLines() {
      // The leading spaces in the library lines indent them under the "Powered by:" heading when
      // the lines are shown in order.
      ArrayList lines = new ArrayList();
      lines.add("Powered by:");
      lines.add("   JGit, \u00a9 by eclipse.org");
      lines.add("   SWT, \u00a9 by eclipse.org");
      return lines;
   }

   @Override
   protected int[] hasChildShells() {
      // A fresh array is built on each call, so the base class gets a new copy every time.
      return new int[]{16, 1, 15};
   }

   @Override
   protected AppContext getLog() {
      return BuildInfo4.getInstance();
   }

   @Override
   protected void addLicenseSection(License license, DateFormat format, Composite composite) {
      (new AccountPanel(this.application, this.getOwner())).createControl(composite);
   }
}
