/*
 * A serializable base for filter settings stored in a bundle, each giving triviality and a string
 * form.
 */
package us.quasatro.eagle.filters.values;

import java.io.Serializable;

public abstract class BasicValueType implements Serializable {
    public abstract boolean isTrivial();
    public abstract String toString();
}
