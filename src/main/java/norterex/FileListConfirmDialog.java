package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks the user to confirm an operation on a list of files: a message, a description and the
 * paths, each painted with the icon the subclass gives for it. The OK button carries the given
 * label.
 */
public abstract class FileListConfirmDialog extends ConfirmDialog {
    private static final int ICON_GAP = 4;

    @NotNull
    private final List files;
    private final String message;
    private final String description;

    /**
     * @param files the paths to list, as strings
     */
    protected FileListConfirmDialog(@NotNull List files, String title, String message, String description, String buttonLabel, @NotNull DialogParent parent) {
        super(2160, parent);
        this.files = new ArrayList(files);
        this.message = message;
        this.description = description;
        setTitle(title);
        affirmativeAction().setName(buttonLabel);
    }

    /**
     * The icon shown before the path, or null for none.
     */
    @Nullable
    protected abstract Drawable findRepository(@NotNull String path);

    @Override
    @NotNull
    protected Control createContent(@NotNull Composite parent) {
        final Composite content = new Composite(parent, SWT.NONE);
        content.setLayout(new GridLayout(1, false));

        final Label messageLabel = new Label(content, SWT.WRAP);
        messageLabel.setText(message);
        messageLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

        final Label descriptionLabel = new Label(content, SWT.WRAP);
        descriptionLabel.setText(description);
        final GridData descriptionData = new GridData(SWT.FILL, SWT.TOP, true, false);
        descriptionData.widthHint = 400;
        descriptionLabel.setLayoutData(descriptionData);

        final Table table = new Table(content, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION);
        final GridData tableData = new GridData(SWT.FILL, SWT.FILL, true, true);
        tableData.heightHint = 200;
        table.setLayoutData(tableData);
        for (Object file : files) {
            final String path = String.valueOf(file);
            final TableItem item = new TableItem(table, SWT.NONE);
            item.setData(findRepository(path));
            item.setText(path);
        }

        // The icon is painted in front of the text, which is moved right by the icon's width.
        table.addListener(SWT.MeasureItem, event -> {
            final Drawable icon = (Drawable) event.item.getData();
            if (icon != null) {
                event.width += icon.getWidth() + ICON_GAP;
                event.height = Math.max(event.height, icon.getHeight());
            }
        });
        table.addListener(SWT.EraseItem, event -> event.detail &= ~SWT.FOREGROUND);
        table.addListener(SWT.PaintItem, event -> {
            final TableItem item = (TableItem) event.item;
            final Drawable icon = (Drawable) item.getData();
            int x = event.x;
            if (icon != null) {
                icon.draw(x, event.y, event.height, event);
                x += icon.getWidth() + ICON_GAP;
            }
            final int textHeight = event.gc.getFontMetrics().getHeight();
            event.gc.drawText(item.getText(), x, event.y + (event.height - textHeight) / 2, true);
        });
        return content;
    }
}
