/*
 * BaseHolder subclass that passes its ContextHolder to the superclass constructor.
 */
package unnamed;

public final class ForwardingHolder extends BaseHolder {
    public ForwardingHolder(ContextHolder context) {
        super(context);
    }
}
