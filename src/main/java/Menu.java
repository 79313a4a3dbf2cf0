/**
 * Actor subclass whose init only passes the name to setName.
 */
public class Menu extends Actor {

    public final void init(final String name) {
        super.setName(name);
    }
}
