/*
 * Editor delegate that forwards setEditable to its owning panel, which turns the flag into a
 * marker state.
 */
package norterex;

class SelectionModelImpl extends EditorDelegate {
    final AnnotatePanel owner;

    SelectionModelImpl(AnnotatePanel owner, TextEditorPane pane, NameFormatter nameFormatter) {
        super(pane, nameFormatter);
        this.owner = owner;
    }

    @Override
    public void setEditable(boolean editable) {
        this.owner.setEnabledState(editable);
    }
}
