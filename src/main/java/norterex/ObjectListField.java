/*
 * Shows a list of arbitrary objects in a SettingField by their toLabel text, keeping the objects
 * in the same order so view index i stands for items.get(i). setItems must run before getItems,
 * select or getSelectedItem, which read that list.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * 显示选项列表的字段控件。
 */
public abstract class ObjectListField<T> {

    private final SettingField view;

    private List<Object> items;


    protected ObjectListField(String label, @NotNull Composite parent) {
        this(new SettingField(label, parent));
    }

    protected ObjectListField(@NotNull SettingField view) {
        this.view = view;
    }

    @NotNull
    public FormField getWidget() {
        return this.view;
    }

    @NotNull
    public Control getControl() {
        return this.view.getControl();
    }

    @NotNull
    public List getItems() {
        return Collections.unmodifiableList(this.items);
    }

    public void setItems(@NotNull List items) {
        // Copied so later changes to the caller's list can't break the index match with the
        // labels.
        this.items = new ArrayList(items);
        List<String> labels = new ArrayList(items.size());
        for (Object o : items) {
            labels.add(this.toLabel(o));
        }

        this.view.setItems(labels);
    }

    @NotNull
    protected abstract String toLabel(@NotNull Object item);

    public void setEnabled(boolean enabled) {
        this.view.setEnabled(enabled);
    }

    public void select(@NotNull Object item) {
        view.select(indexOfItem(item));
    }

    @NotNull
    public Object getSelectedItem() {
        int index = this.view.getSelectedIndex();
        // A negative index means nothing is selected, which fails the check.
        Assert.check(index >= 0);

        return this.items.get(index);
    }

    public int getSelectedIndex() {
        return this.view.getSelectedIndex();
    }

    public boolean isActive() {
        return this.view.isEnabled();
    }

    public void setHandler(EditorListener listener) {
        this.view.addListener(listener);
    }

    public void accept(@NotNull MnemonicAssigner assigner) {
        this.view.applyStyle(assigner);
    }

    /**
     * Only moves focus to the view; items and selection stay as they are.
     */
    public void reset() {
        this.view.focus();
    }

    private int indexOfItem(@NotNull Object item) {
        // Matches by equals and takes the first match when an object appears twice; an item not in
        // the list fails the check.
        int index = this.items.indexOf(item);
        Assert.check(index >= 0);

        return index;
    }
}
