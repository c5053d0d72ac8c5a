/*
 * Single-method mapping from one object to a result object.
 */
package esec.util.function;

public interface Function{
    Object apply(Object t);
}
