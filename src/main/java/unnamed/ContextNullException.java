/*
 * Unchecked exception carrying a fixed null-context message or wrapping a cause.
 */
package unnamed;

public final class ContextNullException extends RuntimeException {
    public ContextNullException() {
        super("Context cannot be null");
    }

    public ContextNullException(Throwable throwable) {
        super(throwable);
    }
}
