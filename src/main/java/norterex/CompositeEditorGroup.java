/*
 * Fans each EditorGroup call out to a fixed array of member groups, so several groups act as one.
 * Setters and commands go to every member in array order; getEditor and getTitle return the first
 * non-null answer from a member, and isDisposed is true as soon as any member is disposed. The
 * varargs array is kept as given, so a composite with no members does nothing and answers null or
 * false.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CompositeEditorGroup
    implements EditorGroup
{
    /**
     * Array order decides which member answers getEditor and getTitle.
     */
    private final EditorGroup[] groups;

    public CompositeEditorGroup(EditorGroup... groups)
    {
        this.groups = groups;
    }

    @Override
    public void setModel(@NotNull FontFactory diffModel)
    {
        // A null model is rejected before any member is called, so no member gets a model while
        // the rest do not.
        if(diffModel == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] {
                "0"
            }));
        } else
        {
            EditorGroup aeditorgroup[] = groups;
            int i = aeditorgroup.length;
            for(int j = 0; j < i; j++)
            {
                EditorGroup group = aeditorgroup[j];
                group.setModel(diffModel);
            }

            return;
        }
    }

    @Override
    public void scrollToLine(int lineIndex)
    {
        EditorGroup aeditorgroup[] = groups;
        int i = aeditorgroup.length;
        for(int j = 0; j < i; j++)
        {
            EditorGroup group = aeditorgroup[j];
            group.scrollToLine(lineIndex);
        }

    }

    @Override
    public void selectLine(int lineIndex)
    {
        EditorGroup aeditorgroup[] = groups;
        int i = aeditorgroup.length;
        for(int j = 0; j < i; j++)
        {
            EditorGroup group = aeditorgroup[j];
            group.selectLine(lineIndex);
        }

    }

    @Override
    public void setEditable(boolean editable)
    {
        EditorGroup aeditorgroup[] = groups;
        int i = aeditorgroup.length;
        for(int j = 0; j < i; j++)
        {
            EditorGroup group = aeditorgroup[j];
            group.setEditable(editable);
        }

    }

    @Override
    public void refresh()
    {
        EditorGroup aeditorgroup[] = groups;
        int i = aeditorgroup.length;
        for(int j = 0; j < i; j++)
        {
            EditorGroup group = aeditorgroup[j];
            group.refresh();
        }

    }

    /**
     * Returns null only when every member returns null or there are no members.
     */
    @Override
    public EditorPane getEditor()
    {
        EditorGroup aeditorgroup[] = groups;
        int i = aeditorgroup.length;
        for(int j = 0; j < i; j++)
        {
            EditorGroup group = aeditorgroup[j];
            EditorPane editor = group.getEditor();
            if(editor != null)
                return editor;
        }

        return null;
    }

    /**
     * The same listener goes to each member, so it can be told about a change by any of them.
     */
    @Override
    public void addGroupListener(GroupChangeListener listener)
    {
        EditorGroup aeditorgroup[] = groups;
        int i = aeditorgroup.length;
        for(int j = 0; j < i; j++)
        {
            EditorGroup group = aeditorgroup[j];
            group.addGroupListener(listener);
        }

    }

    @Override
    @Nullable
    public String getTitle()
    {
        EditorGroup aeditorgroup[] = groups;
        int i = aeditorgroup.length;
        for(int j = 0; j < i; j++)
        {
            EditorGroup group = aeditorgroup[j];
            String s = group.getTitle();
            if(s != null)
                return s;
        }

        return null;
    }

    @Override
    public void setTitle(@Nullable String title)
    {
        EditorGroup aeditorgroup[] = groups;
        int i = aeditorgroup.length;
        for(int j = 0; j < i; j++)
        {
            EditorGroup group = aeditorgroup[j];
            group.setTitle(title);
        }

    }

    /**
     * Stops at the first disposed member; for members [live, disposed] the answer is true.
     */
    @Override
    public boolean isDisposed()
    {
        EditorGroup aeditorgroup[] = groups;
        int i = aeditorgroup.length;
        for(int j = 0; j < i; j++)
        {
            EditorGroup group = aeditorgroup[j];
            if(group.isDisposed())
                return true;
        }

        return false;
    }
}
