/*
 * Builds a read-only SWT panel describing a license: name, address and email fields, then seat and
 * date rows chosen from the license's registration and date properties, an optional subclass hook
 * and an optional button. Every row goes through createField, so the editable flag set at
 * construction decides the text style of all fields. All dates share one medium US date format.
 */
package norterex;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.Nullable;

/**
 * Default implementation to display information of a {@link License}.
 * Sub-classes may extend the displayed information.
 */
public class LicenseInfoPanel {
    /**
     * Shared by every panel and also handed to the evaluation note, so dates in the name field and
     * in the rows use the same style.
     */
    public static final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US);

    private final License license;
    private final TrialState context;
    private final boolean editable;

    public LicenseInfoPanel(License license, TrialState context, boolean editable) {
        this.license = license;
        this.context = context;
        this.editable = editable;
    }

    /**
     *
     * @param button A button to add to the panel (may be {@code null}).
     */
    public final Composite createPanel(@Nullable UiAction button, Composite parent) {
        Composite group = WidgetFactory.createOutlinedComposite(parent);
        StringBuilder name = new StringBuilder();
        // Commercial licenses show the company directly. Non-commercial ones show it only if set;
        // otherwise they show Unlicensed followed by the evaluation note computed from the trial
        // state.
        if (!license.isNonCommercial()) {
            name.append(license.getCompany());
        } else {
            if (license.getCompany() != null) {
                name.append(license.getCompany());
            } else {
                name.append("Unlicensed");
                LicenseManager.appendEvaluationNoteWithFormat(license, context, name, dateFormat);
            }
        }
        ReadOnlyTextField nameField = createField("Name", name.toString(), group);
        ReadOnlyTextField idField = createField("Address", license.getComment(), group);
        ReadOnlyTextField emailField = createField("Email", license.getFirstFeature(), group);

        // Three columns: a scaled label width that every row reuses, a padding column and a
        // growing value column.
        GridLayoutHelper helper = GridLayoutHelper.createGrid(group);
        int labelWidth = helper.addColumnScaled();
        helper.addColumnPadding();
        helper.addColumnGrow();
        helper.placeItem(nameField, helper.addRowFixed(), labelWidth);
        helper.addColumnFixed();
        helper.placeItem(idField, helper.addRowFixed(), labelWidth);
        helper.addColumnFixed();
        helper.placeItem(emailField, helper.addRowFixed(), labelWidth);
        // User Count appears only for a cancelled license with no maintenance and a nonzero seat
        // count; zero seats skips the row.
        if (license.isCancelled() && !license.hasMaintenance() && license.getSeats() != 0) {
            addRow("User Count", String.valueOf(license.getSeats()), labelWidth, helper, group);
        }
        // Registered licenses show only their renewal date, which must be non-null here; the
        // remaining date rows apply only to unregistered licenses.
        if (license.isRegistered()) {
            addDateRow("Subscription Until", Assertions.checkNotNull(license.getRenewalDate()), labelWidth, helper, group);
        } else {
            Date startDate = license.getStartDate();
            Date maintenanceEnd = license.getMaintenanceEnd();
            // A start date takes precedence over a maintenance end. With both set, Free Updates
            // Until (or Life-long when the flag is set) and Support Until are shown, and Demo
            // Until is not.
            if (startDate != null) {
                String start = license.hasFlag() ? "Life-long" : dateFormat.format(startDate);
                addRow("Free Updates Until", start, labelWidth, helper, group);
                Date upgradeDate = license.getUpgradeDate();
                if (upgradeDate != null) {
                    addDateRow("Support Until", upgradeDate, labelWidth, helper, group);
                }
            } else if (maintenanceEnd != null) {
                addDateRow("Demo Until", maintenanceEnd, labelWidth, helper, group);
            }
            Date expiryDate = license.getExpiryDate();
            if (expiryDate != null) {
                addDateRow("Valid Until", expiryDate, labelWidth, helper, group);
            }
        }
        // Subclass rows come after the built-in rows and before the button.
        addExtraFields(helper, license, group);
        if (button != null) {
            helper.addSectionGapRow();
            helper.placeFull(ActionWidgets.createButton(button, group), helper.addRowFixed(), 0, 1, 3, false, false, false, true);
        }
        return group;
    }

    protected void addExtraFields(GridLayoutHelper helper, License license, Composite group) {
        // by default, do nothing
    }

    /**
     * The value may be null.
     */
    protected final ReadOnlyTextField createField(String name, @Nullable String value, Composite parent) {
        ReadOnlyTextField field = editable ? ReadOnlyTextField.createReadOnlyText(name, parent)
                : ReadOnlyTextField.createReadOnlyTextWithStyle(name, parent);
        field.setText(value);
        return field;
    }

    private void addDateRow(String name, Date value, int labelWidth, GridLayoutHelper helper, Composite group) {
        addRow(name, dateFormat.format(value), labelWidth, helper, group);
    }

    /**
     * Each extra row repeats the fixed-column-then-place sequence used for the Address and Email
     * fields, so it aligns to the same label width.
     */
    private void addRow(String name, String value, int labelWidth, GridLayoutHelper helper, Composite group) {
        helper.addColumnFixed();
        helper.placeItem(createField(name, value, group), helper.addRowFixed(), labelWidth);
    }
}
