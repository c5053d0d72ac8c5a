/*
 * Single-method source that produces an object with no input.
 */
package esec.util.function;

public interface Supplier{
    Object get();
}
