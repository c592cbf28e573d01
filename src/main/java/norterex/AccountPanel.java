/*
 * Builds a read-only account panel in an outlined composite. It reads the license state from the
 * runner's setup, fills a name field and an email field, and lays both out in a grid. When no
 * license is present, it adds a Register button below them.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.Nullable;

class AccountPanel {
    final SetupRunner license;
    final DialogParent context;

    public AccountPanel(SetupRunner license, DialogParent context) {
        this.license = license;
        this.context = context;
    }

    public final Composite createControl(Composite parent) {
        Composite panel = WidgetFactory.createOutlinedComposite(parent);
        LicenseFile2 setup = this.license.getSetup();
        License info = setup.getLicense();

        StringBuilder builder = new StringBuilder();
        // The name field shows the license's company only when the setup has a license; otherwise
        // it shows "<unlicensed>".
        if (setup.hasLicense()) {
            builder.append(info.getCompany());
        } else {
            builder.append("<unlicensed>");
        }

        ReadOnlyTextField name = this.createField("Name", builder.toString(), panel);
        // The email field always takes getFirstFeature from the license object, whether or not a
        // license is present.
        ReadOnlyTextField email = this.createField("Email", info.getFirstFeature(), panel);

        GridLayoutHelper h = GridLayoutHelper.createGrid(panel);

        // Both fields are placed in this first scaled column, followed by a padding column and a
        // growing column.
        int column = h.addColumnScaled();
        h.addColumnPadding();
        h.addColumnGrow();
        h.placeItem(name, h.addRowFixed(), column);

        h.addColumnFixed();
        h.placeItem(email, h.addRowFixed(), column);

        if (!setup.hasLicense()) {
            h.addSectionGapRow();
            // The Register button starts at column 0 and spans three columns, so it covers the
            // scaled, padding and growing columns.
            h.placeFull(ActionWidgets.createButton(new RefreshAction5(this, "Register"), panel), h.addRowFixed(), 0, 1, 3, false, false, false, true);
        }

        return panel;
    }

    private ReadOnlyTextField createField(String label, @Nullable String value, Composite parent) {
        ReadOnlyTextField field = ReadOnlyTextField.createReadOnlyTextWithStyle(label, parent);
        field.setText(value);
        return field;
    }
}
