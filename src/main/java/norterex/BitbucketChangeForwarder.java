/*
 * Adapts connector change events so the wrapped listener always receives the provider itself,
 * whatever value the event carried.
 */
package norterex;

class BitbucketChangeForwarder
    implements DateChangeListener
{
    final DateChangeListener delegate;
    final BitbucketProvider2 provider;

    BitbucketChangeForwarder(BitbucketProvider2 provider, DateChangeListener delegate)
    {
        this.provider = provider;
        this.delegate = delegate;
    }

    @Override
    public void notifyChanged(Object value)
    {
        delegate.notifyChanged(provider);
    }
}
