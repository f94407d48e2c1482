/*
 * Unchecked base for validation errors: because it extends IllegalArgumentException, throwers need
 * not declare it.
 */
package app.validation;

public class ValidationException extends IllegalArgumentException {
    public ValidationException(String message) {
        super(message);
    }

    public ValidationException(String message, Throwable cause) {
        super(message, cause);
    }
}
