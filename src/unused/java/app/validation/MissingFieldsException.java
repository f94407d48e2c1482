/*
 * Validation failure that also carries the missing fields; the cause parameter accepts only
 * another MissingFieldsException.
 */
package app.validation;

import g4.Intrinsics;

import java.util.List;

public final class MissingFieldsException extends ValidationException {
    public final List missingFields;

    public MissingFieldsException(List missingFields, String message, MissingFieldsException cause) {
        super(message, cause);
        Intrinsics.e(missingFields, "missingFields");
        this.missingFields = missingFields;
    }
}
