/*
 * Table action that opens a message editor for the one selected commit. When that editor is
 * confirmed, an EditMessageTask writes the new subject back.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class EditRowMessageAction extends RowSelectionFilter
{
    final AcceleratorTable handler;
    final RewriteHistoryDialog owner;

    EditRowMessageAction(RewriteHistoryDialog owner,
                       RowSelectionModel model, AcceleratorTable table)
    {
        super(model);
        this.owner = owner;
        this.handler = table;
    }

    @Override
    protected boolean checkActive(@NotNull RowSelectionModel model)
    {
        // Active only when the base filter allows it and exactly one item is selected, since
        // getSingleItem returns null otherwise.
        return super.checkActive(model) && (model.getSingleItem() != null);
    }

    protected void editMessage(@NotNull RowSelectionModel selection)
    {
        CommitGroup source = (CommitGroup) selection.getSingleItem();
        // The selection can change between the activity check and the call, so this returns
        // without opening a dialog when no single item is selected.
        if (null == source)
        {
            return;
        }

        // The dialog starts with the commit's current key as its message text.
        EditRebaseMessageDialog widget =
                this.owner.createMessageDialog(source.getKey(), "Edit Message",
                        "Edit commit message", "Provide the new message for the commit.");
        widget.show(new EditMessageTask(this, source, widget));
    }

    @Override
    protected void performOn(@NotNull Object context)
    {
        editMessage((RowSelectionModel) context);
    }

    @Override
    protected boolean isApplicableTo(@NotNull Object context)
    {
        return checkActive((RowSelectionModel) context);
    }
}
