/*
 * Single-method callback that takes an object and returns nothing.
 */
package esec.util.function;

public interface Consumer{
    void accept(Object t);
}
