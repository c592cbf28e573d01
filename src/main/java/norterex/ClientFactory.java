/*
 * Creator that builds a new GitLabSettings backed by the encrypted dictionary given at
 * construction, once per create call.
 */
package norterex;

class ClientFactory implements Creator {
    final EncryptedDictionary settings;
    final GitLabProvider provider;

    ClientFactory(GitLabProvider gitLabProvider, EncryptedDictionary dictionary) {
        this.provider = gitLabProvider;
        this.settings = dictionary;
    }

    @Override
    public Persistable create() {
        return new GitLabSettings(this.settings);
    }
}
