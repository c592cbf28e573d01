package norterex;

/**
 * Forwards change events with the provider as the value; the incoming value must be a
 * HostingManager.
 */
class FilteredListener
    implements DateChangeListener
{
    final DateChangeListener delegate;
    final BitbucketProvider2 provider;

    FilteredListener(BitbucketProvider2 provider, DateChangeListener delegate)
    {
        this.provider = provider;
        this.delegate = delegate;
    }

    public void onChange(HostingManager service)
    {
        delegate.notifyChanged(provider);
    }

    @Override
    public void notifyChanged(Object value)
    {
        // A value of any other type fails this cast before the delegate is reached.
        onChange((HostingManager)value);
    }
}
