/*
 * Carries a SEQUENCE's optional-field values and their defaults between the caller and the PER
 * streams. UperOutputStream writes one presence bit per non-null entry of optionals.
 * UperInputStream stores the decoded bits with fill, after which nextBit walks them field by
 * field. ofSequence clears entries equal to their default so they are sent as absent, and
 * getDefault supplies the default for the bit just read.
 */
package br.com.jalvalor.icpm.per.unaligned;

public class Preamble {

  Object[] optionals;
  Object[] defaults;
  int currentBit;
  int numOptionals;
  int preambleBits;
  int currentIndex;

  Preamble() {
  }

  /**
   * Changes the caller's optionals array in place; defaults, when given, is indexed in step and
   * must be at least as long.
   */
  public static final Preamble ofSequence(Object[] optionals, Object[] defaults) {
    Preamble preamble = new Preamble();
    preamble.optionals = optionals;
    preamble.defaults = defaults;
    preamble.numOptionals = optionals.length;
    for(int i=0; i<optionals.length; i++) {
      //if it has a default value and equals it, turns itself off
      if (defaults != null && optionals[i] != null && optionals[i].equals(defaults[i]))
        optionals[i] = null;
    }
    return preamble;
  }

  public Preamble fill(int preambleBits) {
    this.preambleBits = preambleBits;
    // The bits sit in the low n = optionals.length bits of the int, first field highest; starting
    // at 32 - n aims MIN_VALUE >>> currentBit at bit n-1.
    this.currentBit = 32 - optionals.length;
    return this;
  }

  public boolean nextBit() {
    // Each call moves to the next field: for n = 3 and bits 101 the calls return true, false,
    // true.
    return (preambleBits & (Integer.MIN_VALUE >>> currentBit++)) != 0;
  }

  public Object getDefault() {
    // Indexes the field whose bit the last nextBit call read, so it must follow at least one
    // nextBit.
    return (defaults == null || defaults.length == 0) ?
        null : defaults[currentBit - 1 - (32 - optionals.length)];
  }
}
