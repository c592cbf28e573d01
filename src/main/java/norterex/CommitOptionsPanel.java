/*
 * Builds the Commit preferences page from six checkboxes and copies their states to and from
 * CommitPreferences. createControl has to run first, because it creates every field that applyTo,
 * loadOptions, saveOptions and updateLineGuides use. The two font checkboxes are placed in a
 * nested grid, where a spacing column indents the second one. A listener on the monospace-font
 * checkbox keeps the line-guide checkbox enabled only while monospace font is checked.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

public final class CommitOptionsPanel {
   private CheckboxField missing;
   private CheckboxField untracked;
   private CheckboxField monospaceFont;
   private CheckboxField messageLineLimits;
   private CheckboxField preferStaged;
   private CheckboxField trimMessage;

   public String getTitle() {
      return "Commit";
   }

   @NotNull
   public GridLayoutHelper createControl(@NotNull Composite parent) {
      this.untracked = new CheckboxField("Add untracked files", parent);
      this.missing = new CheckboxField("Remove missing files", parent);
      this.preferStaged = new CheckboxField("Preselect 'Staged' if files are staged, even if a file without staged changes is selected", parent);
      // This call creates monospaceFont and messageLineLimits, so it has to come before the
      // listener is attached below.
      GridLayoutHelper fontLayout = this.createFontSection(parent);
      this.trimMessage = new CheckboxField("Remove leading and trailing whitespace", parent);
      this.monospaceFont.addListener(new CommitOptionsEditorListener(this));
      // Sets the initial enabled state of the line-guide checkbox before any change event has
      // fired.
      this.updateLineGuides();
      GridLayoutHelper layout = new GridLayoutHelper(parent);
      // The grid has a label column, a padding column and a growing column for the checkboxes.
      layout.addColumnScaled();
      layout.addColumnPadding();
      layout.addColumnGrow();
      int row = layout.addRowFixed();
      // The label sits in column 0 beside the first two checkboxes, which go into column 2 on
      // consecutive rows.
      layout.placeWithFlags(LabelFactory.createLabel("Suggest to", parent), row, 0, false, true, false, true);
      layout.placeEntry(this.untracked, row, 2);
      layout.addColumnFixed();
      layout.placeEntry(this.missing, layout.addRowFixed(), 2);
      layout.addColumnFixed();
      // From here on, each entry starts at column 0 and spans all three columns.
      layout.placeEntrySpan(this.preferStaged, layout.addRowFixed(), 0, 1, 3);
      layout.addColumnFixed();
      layout.placeGridSpan(fontLayout, layout.addRowFixed(), 0, 1, 3);
      layout.addColumnFixed();
      layout.placeEntrySpan(this.trimMessage, layout.addRowFixed(), 0, 1, 3);
      return layout;
   }

   /**
    * All six checkboxes are listed here, in loadOptions and in saveOptions, so a new option
    * belongs in each of the three.
    */
   public void applyTo(MnemonicAssigner visitor) {
      this.missing.applyStyle(visitor);
      this.untracked.applyStyle(visitor);
      this.preferStaged.applyStyle(visitor);
      this.monospaceFont.applyStyle(visitor);
      this.messageLineLimits.applyStyle(visitor);
      this.trimMessage.applyStyle(visitor);
   }

   /**
    * Calling this before createControl would dereference fields that are still null.
    */
   public void loadOptions(CommitPreferences options) {
      this.missing.setChecked(options.getMissing());
      this.untracked.setChecked(options.getUntracked());
      this.preferStaged.setChecked(options.getPreferStaged());
      this.monospaceFont.setChecked(options.getMonospaceFont());
      this.messageLineLimits.setChecked(options.getMessageLineLimits());
      this.trimMessage.setChecked(options.getTrimMessage());
   }

   public void saveOptions(CommitPreferences options) {
      options.setMissing(this.missing.isChecked());
      options.setUntracked(this.untracked.isChecked());
      options.setPreferStaged(this.preferStaged.isChecked());
      options.setMonospaceFont(this.monospaceFont.isChecked());
      options.setMessageLineLimits(this.messageLineLimits.isChecked());
      options.setTrimMessage(this.trimMessage.isChecked());
   }

   private GridLayoutHelper createFontSection(Composite parent) {
      this.monospaceFont = new CheckboxField("Use font configured in User Interface > Built-in Text Editors", parent);
      this.messageLineLimits = new CheckboxField("Show line length guides (only useful for monospaced-font)", parent);
      GridLayoutHelper layout = new GridLayoutHelper(parent);
      layout.addColumnSpacing();
      layout.addColumnGrow();
      // The monospace checkbox spans both columns, while the line-guide checkbox sits only in
      // column 1, after the spacing column.
      layout.placeEntrySpan(this.monospaceFont, layout.addRowFixed(), 0, 1, 2);
      layout.addColumnFixed();
      layout.placeEntry(this.messageLineLimits, layout.addRowFixed(), 1);
      return layout;
   }

   /**
    * Runs once during createControl and again on every monospace-font change through the listener.
    */
   final void updateLineGuides() {
      this.messageLineLimits.setEnabled(this.monospaceFont.isChecked());
   }
}
