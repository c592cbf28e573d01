package norterex;

import java.util.Objects;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * The date and time format options of the user interface preferences, marked as needing a
 * restart, with the note below them that explains the marker.
 */
public class DateFormatOptions {
	private TextEntryField datePattern;
	private TextEntryField timePattern;
	private CheckboxField showTimeForLastDays;

	/**
	 * @param marker the mark appended to the option labels
	 * @param note   the text that explains the mark
	 */
	@NotNull
	public Control createControl(@NotNull String marker, @NotNull String note, @NotNull Composite parent) {
		final Composite content = WidgetFactory.createOutlinedComposite(parent);
		this.datePattern = new TextEntryField("Date format" + marker, false, content);
		this.timePattern = new TextEntryField("Time format" + marker, false, content);
		this.showTimeForLastDays = new CheckboxField("Show \"Today\" and \"Yesterday\" with the time only" + marker, content);
		final Control noteLabel = LabelFactory.createLabel(note, content);
		final GridLayoutHelper grid = GridLayoutHelper.createGrid(content);
		grid.addColumnScaled();
		grid.addColumnPadding();
		grid.addColumnGrow();
		grid.placeItem(this.datePattern, grid.addRowFixed(), 0);
		grid.placeItem(this.timePattern, grid.addRowFixed(), 0);
		grid.placeEntrySpan(this.showTimeForLastDays, grid.addRowFixed(), 0, 1, 3);
		grid.placeSpan(noteLabel, grid.addRowFixed(), 0, 1, 3);
		return content;
	}

	public void applyStyle(@NotNull MnemonicAssigner assigner) {
		this.datePattern.applyStyle(assigner);
		this.timePattern.applyStyle(assigner);
		this.showTimeForLastDays.applyStyle(assigner);
	}

	public void load(@NotNull DateFormatSettings settings) {
		this.datePattern.setValue(settings.getDatePattern());
		this.timePattern.setValue(settings.getTimePattern());
		this.showTimeForLastDays.setChecked(settings.isShowTimeForLastDays());
	}

	/**
	 * @return whether any option changed
	 */
	public boolean save(@NotNull DateFormatSettings settings) {
		final String date = this.datePattern.getRequiredText();
		final String time = this.timePattern.getRequiredText();
		final boolean showTime = this.showTimeForLastDays.isChecked();
		final boolean changed = !Objects.equals(date, settings.getDatePattern())
				|| !Objects.equals(time, settings.getTimePattern())
				|| showTime != settings.isShowTimeForLastDays();
		settings.setDatePattern(date);
		settings.setTimePattern(time);
		settings.setShowTimeForLastDays(showTime);
		return changed;
	}
}
