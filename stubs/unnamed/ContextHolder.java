/*
 * Stand-in for the library's context holder type (passed on by ForwardingHolder, which nothing in
 * the app builds).
 */
package unnamed;

public interface ContextHolder {
}
