/*
 * An immutable name/value tuple, plus a Builder that collects pairs in insertion order and turns
 * them into an array.
 */
package br.com.jalvalor.icpm.mobile.communication;

import java.util.Vector;

/**
 * Simple tuple holding a name and a value.
 */
public final class NameValuePair {

    public final String name;

    public final String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public static final class Builder {

        private Vector pairs;

        public Builder() {
            pairs = new Vector();
        }

        public Builder add(String name, String value) {
            NameValuePair pair = new NameValuePair(name, value);
            pairs.addElement(pair);
            return this;
        }

        /**
         * Each call returns a new array sized to the pairs added so far; the builder stays usable,
         * and later adds do not change arrays already built.
         */
        public NameValuePair[] build() {
            NameValuePair[] ret = new NameValuePair[pairs.size()];
            pairs.copyInto(ret);
            return ret;
        }
    }
}
