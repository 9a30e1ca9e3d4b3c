/*
 * Stand-in for the library's base holder (extended by ForwardingHolder, which nothing in the app
 * builds): it keeps the context holder it is given.
 */
package unnamed;

public class BaseHolder {
    public final ContextHolder context;

    public BaseHolder(ContextHolder context) {
        this.context = context;
    }
}
