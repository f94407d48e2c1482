/*
 * Typed read and write access to one property of an object.
 */
package app.validation;

import b5.d_2;

import f5.n_2;
import f5.o_2;

public interface PropertyAccessor {
    d_2 getType();

    Object getValue(n_2 object);

    void setValue(o_2 object, Object value);
}
