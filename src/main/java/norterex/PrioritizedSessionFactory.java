/*
 * Adds a create variant to SessionFactory that also takes an int priority.
 */
package norterex;

public interface PrioritizedSessionFactory extends SessionFactory {
	CommandSession create(RepositoryRoot repository, int priority);
}
