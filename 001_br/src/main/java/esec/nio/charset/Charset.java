/*
 * Declares an empty public class that has no members of its own.
 */
package esec.nio.charset;

public class Charset {

}
