/*
 * Base for check-style actions that mirror one boolean option of a ViewOptions object; factories
 * create the SettingToggle subclasses A to I. Each enablement check first copies isActive into the
 * action's checked mark, so the action shows the option's current value. Performing the action
 * flips that mark, writes it through setActive, and asks the tree table to refresh its nodes.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class ToggleAction3 extends RepoContextBase
{
    private final ViewOptions item;
    private final RepositoryTreeTable selection;


    /**
     * Each subclass picks the option it reads and writes, and isActive and setActive must address
     * the same one.
     */
    protected abstract boolean isActive (ViewOptions item);
    protected abstract void    setActive (ViewOptions item, boolean newValue);


    /**
     * Each factory returns a new action, which its constructor has already registered.
     */
    public static RepoContextBase newToggleA (final ViewOptions item, final RepoContext repoContext, final RepositoryTreeTable selection)
    {
        return (new SettingToggleA (item, repoContext, selection));
    }


    public static RepoContextBase newToggleB (final ViewOptions item, final RepoContext repoContext, final RepositoryTreeTable selection)
    {
        return (new SettingToggleB (item, repoContext, selection));
    }


    public static RepoContextBase newToggleC (final ViewOptions item, final RepoContext repoContext, final RepositoryTreeTable selection)
    {
        return (new SettingToggleC (item, repoContext, selection));
    }


    public static RepoContextBase newToggleD (final ViewOptions item, final RepoContext repoContext, final RepositoryTreeTable selection)
    {
        return (new SettingToggleD (item, repoContext, selection));
    }


    public static RepoContextBase newToggleE (final ViewOptions item, final RepoContext repoContext, final RepositoryTreeTable selection)
    {
        return (new SettingToggleE (item, repoContext, selection));
    }


    public static RepoContextBase newToggleF (final ViewOptions item, final RepoContext repoContext, final RepositoryTreeTable selection)
    {
        return (new SettingToggleF (item, repoContext, selection));
    }


    public static RepoContextBase newToggleG (final ViewOptions item, final RepoContext repoContext, final RepositoryTreeTable selection)
    {
        return (new SettingToggleG (item, repoContext, selection));
    }


    public static RepoContextBase newToggleH (final ViewOptions item, final RepoContext repoContext, final RepositoryTreeTable selection)
    {
        return (new SettingToggleH (item, repoContext, selection));
    }


    public static RepoContextBase newToggleI (final ViewOptions item, final RepoContext repoContext, final RepositoryTreeTable selection)
    {
        return (new SettingToggleI (item, repoContext, selection));
    }


    protected ToggleAction3 (@NotNull ViewOptions item, @NotNull RepoContext repoContext, @NotNull RepositoryTreeTable selection)
    {
        super (repoContext);
        this.item = item;
        this.selection = selection;
        // setSelectable is called before register(), so the action is selectable from the moment
        // it is registered.
        setSelectable (true);
        register();
    }


    protected boolean applyToggle (@NotNull RepoContext repoContext)
    {
        // Copies the checked mark from the option on every enablement check, then reports whether
        // toggling is allowed.
        setSelected (isActive (item));
        return (canToggle (item));
    }


    /**
     * By default toggling is always allowed; a subclass can override this per option.
     */
    protected boolean canToggle (ViewOptions item)
    {
        return true;
    }


    @Override
    protected boolean allowsToggle()
    {
        return false;
    }


    @Override
    protected boolean isContextDependent()
    {
        return true;
    }


    protected final void toggle (@NotNull RepoContext repoContext)
    {
        // Flips the checked mark that applyToggle last copied. An unchecked action gives newValue
        // true, which is written to the option and then shown as checked.
        boolean newValue = !isSelected();
        setActive (item, newValue);
        setSelected (newValue);
        // The refresh comes after setActive, so the nodes are redrawn with the new option value.
        selection.refreshNodes();
    }


// From class RepoContextBase
    @Override
    protected boolean isApplicableTo (@NotNull final Object cw)
    {
        // Both base-class hooks cast the context object to RepoContext.
        return applyToggle ((RepoContext) cw);
    }


// From class RepoContextBase
    @Override
    protected void performOn (@NotNull final Object o)
    {
        toggle ((RepoContext) o);
    }
}
