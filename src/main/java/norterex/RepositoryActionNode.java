/*
 * Presents a RepositoryAction as a node. It binds itself to the model in the constructor, then
 * forwards applicability, execution, visibility and priority queries for a StashViewModel to the
 * model. Display properties come in pairs from the presenter interface: one setter writes a
 * fallback value and another an override. Each change recomputes its pair and pushes the override
 * to the superclass when it is non-null, otherwise the fallback.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RepositoryActionNode extends AbstractRepoTask implements ButtonPresenter
{

    private final RepositoryAction model;

    /**
     * In each pair of fields below, the non-fallback value wins when set and the fallback is used
     * otherwise. setName and setSubtitle feed the title pair.
     */
    private String fallbackTitle;

    private String title;

    private String fallbackDescription;

    private String description;

    private String fallbackText;

    private String text;

    private Image fallbackImage;

    private Image image;

    public RepositoryActionNode(RepositoryAction model, StashViewModel request)
    {
        super(request, model.getContext());
        this.model = model;
        // setBinding runs before register, so the model is already bound to this node when
        // registration happens.
        model.setBinding(this);
        register();
    }

    @Override
    @Nullable
    public MenuFiller getDetails()
    {
        return model.createMenu();
    }

    /**
     * Each StashViewModel overload passes the call to the model after a null check.
     */
    @Override
    protected boolean isApplicableTo(@NotNull StashViewModel proxy)
    {
        if (proxy == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        else
        {
            return model.canExecute(proxy);
        }
    }

    @Override
    protected void performOn(@NotNull StashViewModel proxy)
    {
        if (proxy == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        else
        {
            model.execute(proxy);
        }
    }

    @Override
    protected boolean computeApplicable(@NotNull StashViewModel proxy)
    {
        if (proxy == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        else
        {
            return model.isVisible(proxy);
        }
    }

    @Override
    protected int countFor(@NotNull StashViewModel proxy)
    {
        if (proxy == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        else
        {
            // The model's priority is returned as this node's count.
            return model.getPriority(proxy);
        }
    }

    @Override
    public void setIcon(@Nullable Image image)
    {
        fallbackImage = image;
        applyImage();
    }

    @Override
    public void setToolTip(@Nullable String text)
    {
        fallbackText = text;
        applyText();
    }

    @Override
    public void setSubtitle(@Nullable String text)
    {
        // A subtitle overrides the name. While it is non-null, later setName calls change only the
        // fallback, and the new name is not shown.
        title = text;
        applyTitle();
    }

    @Override
    public void setName(@Nullable String text)
    {
        fallbackTitle = text;
        applyTitle();
    }

    @Override
    public void setIconText(@Nullable String text)
    {
        fallbackDescription = text;
        applyDescription();
    }

    @Override
    public void setLabel(@Nullable String text)
    {
        // The label overrides the icon text set by setIconText.
        description = text;
        applyDescription();
    }

    @Override
    public void setTooltip(String text)
    {
        // The two tooltip setters differ only by letter case: setToolTip writes the fallback, and
        // setTooltip writes this override.
        this.text = text;
        applyText();
    }

    @Override
    public void setIconOverride(Image image)
    {
        // Overrides any icon given to setIcon until it is set back to null.
        this.image = image;
        applyImage();
    }

    @Override
    public void contextChanged()
    {
        // The superclass update runs first, then the model is told about the new context.
        super.contextChanged();
        model.onShow(getContext());
    }

    private void applyTitle()
    {
        String text;
        if (title != null)
        {
            text = title;
        }
        else
        {
            text = fallbackTitle;
        }

        // Example: setName("Pull") with no subtitle shows Pull; a later setSubtitle("Pull all")
        // shows Pull all, and setSubtitle(null) brings back Pull.
        super.setName(text);
    }

    private void applyDescription()
    {
        String text;
        if (description != null)
        {
            text = description;
        }
        else
        {
            text = fallbackDescription;
        }

        super.setIconText(text);
    }

    private void applyImage()
    {
        Image img;
        if (image != null)
        {
            img = image;
        }
        else
        {
            img = fallbackImage;
        }

        super.setIcon(img);
    }

    private void applyText()
    {
        String text;
        if (this.text != null)
        {
            text = this.text;
        }
        else
        {
            text = fallbackText;
        }

        super.setToolTip(text);
    }

}
