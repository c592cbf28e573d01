/*
 * Builds GitHubSettings for the registry entry made in GitHubHost.onChange; each create call
 * returns a new instance over the dictionary fixed at construction.
 */
package norterex;

class SettingsFactory implements Creator
{
    final GitHubHost host;
    final EncryptedDictionary account;
    
    SettingsFactory(GitHubHost host, EncryptedDictionary account)
    {
        this.host = host;
        this.account = account;
    }
    
    @Override
    public Persistable create()
    {
        return new GitHubSettings(account);
    }
}
