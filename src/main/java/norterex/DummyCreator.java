/*
 * Creator whose create always throws ValidationException; DefaultRegistry uses it for
 * registrations by name only.
 */
package norterex;

class DummyCreator implements Creator {
    @Override
    public Persistable create() throws ValidationException {
        throw new ValidationException("Dummy creator");
    }
}
