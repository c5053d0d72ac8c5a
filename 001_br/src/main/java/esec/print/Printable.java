package esec.print;

/**
 * Implementations of this inteface will be printed like this:
 * <br>
 * attribute1 value1 <br>
 * attribute2 value2
 *
 *
 */
public interface Printable {

    /**
     * Creates a suitable representation for this object
     * @param level To calculate the amount of tabs
     * @return The representation of this object
     */
    public String toString(int level);

}
