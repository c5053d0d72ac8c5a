package esec.print;

import esec.util.Arrays;
import esec.util.Strings;
import esec.util.encoders.Base64;

import java.util.Enumeration;
import java.util.Vector;

public class PrintUtil {

    private static String NL;
    static {
        // Uses the platform line separator, falling back to \n when the property is unset.
        NL = System.getProperty("line.separator");
        if( NL==null ) {
            NL = "\n";
        }
    }

    /**
     * Representation of absence of a given field
     */
    private static String ABSENT = "absent";

    /**
     * Emits level + 1 tabs after the line break: level 0 gives one tab and level 2 gives three, so
     * attributes sit one tab deeper than their level.
     */
    private static String newLine(int level) {
        //newline
        StringBuffer buffer = new StringBuffer(NL);
        //indentation
        for (int i = 0; i <= level; i++) {
            buffer.append("\t");
        }
        return buffer.toString();
    }

    /**
     * Representation of a inner Printable object. It also ends a line,
     * appends a tab and prefixes an attribute name
     */
    public static String attribute(int level, String name, Printable messagePart) {
        // A null part prints as the word absent rather than throwing; nested parts are rendered
        // one level deeper.
        String value = ABSENT;
        if (messagePart != null) {
            value = messagePart.toString(level + 1);
        }
        return newLine(level) + name + " " + value;
    }

    /**
     * Representation of a inner Printable objects inside a Vector. Each element
     * starts on a new indented line.
     */
    public static String attribute(int level, String name, Vector messagePart) {
        String value = ABSENT;
        if (messagePart != null) {
            // Each element gets its own line break at this level; an empty Vector contributes no
            // text and a null one prints absent.
            Enumeration enumeration = messagePart.elements();
            StringBuffer buffer = new StringBuffer();
            while (enumeration.hasMoreElements()) {
                buffer.append(newLine(level));
                // Elements must implement Printable; any other type throws ClassCastException.
                buffer.append(((Printable) enumeration.nextElement())
                    .toString(level + 1));
            }
            value = buffer.toString();
        }
        return value;
    }

    /**
     * Generate a header for a implementation of Printable, i.e. a string
     * messageName {
     * @param classA Implementation of Printable
     * @return Header String
     */
    public static String header(Class classA) {
        return getSimpleName(classA) + " {";
    }

    /**
     * Keeps the part after the last dot, e.g. esec.print.PrintUtil gives PrintUtil.
     */
    private static String getSimpleName(Class classA) {
        String name = classA.getName();
        String s;
        if (name == null) {
            s = null;
        } else {
            String[] splitted = Strings.split(name, '.');
            s = splitted[splitted.length - 1];
        }
        return s;
    }

    /**
     * Generates a footer for a implementatio of Printable
     * @param level To determine the indentation level
     */
    public static String footer(int level) {
        // newLine(level - 1) writes level tabs, one fewer than the attributes at the same level,
        // so the brace lines up with the enclosing block.
        return newLine(level - 1) + "}";
    }

    public static String attribute(int level, String name, byte[] messagePart) {
        String value = ABSENT;
        if (messagePart != null) {
            value = value(messagePart);
        }
        return newLine(level) + name + " " + value;
    }

    public static String attribute(int level, String name, String messagePart) {
        String value = ABSENT;
        if (messagePart != null) {
            value = messagePart;
        }
        return newLine(level) + name + " " + value;
    }

    public static String attribute(int level, String name, int messagePart) {
        return newLine(level) + name + " " + String.valueOf(messagePart);
    }

    /**
     * Arrays that Arrays.isEmpty reports as empty print as '' without calling the encoder.
     */
    public static String value(byte[] value) {
        return "'"+ (Arrays.isEmpty(value) ? "" : Base64
                .encodeToString(value))+"' base64";
    }


}
