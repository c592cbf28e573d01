package norterex;

/**
 * Interface for classes providing search parameters using {@link SearchReplaceState}.
 */
public interface SearchStateProvider {

    /**
     * Returns {@link SearchReplaceState} encapsulating the last set search and replace parameters.
     *
     * @return the last set of search and replace parameters.
     */
    SearchReplaceState getSearchState();

    /**
     * Returns the search limit.
     *
     * @return search limit.
     */
    int getSearchLimit();
}
