/*
 * Checked exception that also keeps its message in a package-visible field.
 */
package app.wap;

public final class RedirectException extends Exception {
    String message;
    
    public RedirectException(final String message) {
        super(message);
        this.message = message;
    }
}
