package esec.math;

/**
 * Extension of SimpleMutableSimpleBigInteger that is able to represent sign.
 * Objects of this class are useful to be used as intermediate variables in
 * crypto algorithms implemented in this package.
 *
 *
 */
class SimpleSignedMutableSimpleBigInteger extends SimpleMutableSimpleBigInteger {

    /**
     * 1 for positive sign, -1 for negative sign
     */
    int sign=1;

    /**
     * Every constructor leaves sign at 1, so a new object starts non-negative whatever its
     * magnitude.
     */
    SimpleSignedMutableSimpleBigInteger(){
        super();
    }

    SimpleSignedMutableSimpleBigInteger(int val){
        super(val);
    }

    /**
     * Field initializers run after super(), so sign is 1 here even when val is itself a signed
     * instance; its sign is not copied.
     */
    SimpleSignedMutableSimpleBigInteger(SimpleMutableSimpleBigInteger val){
        super(val);
    }

    /**
     * Sign-sensing add between signed values
     * @param addend BigInteger to be added to this object
     */
    void signedAdd( SimpleSignedMutableSimpleBigInteger addend ){
        // if signs equal, add
        if(sign==addend.sign)
            add(addend);
        // if signs differ, subtract and maybe change sign
        else
            sign *= subtract(addend);
    }

    /**
     * Sign-sensing add between signed and unsigned values.
     * If this is positive, this method behaves just like add method.
     * Otherwise it performs subtraction and updates the sign of this object.
     * @param addend BigInteger to be added to this object
     */
    void signedAdd( SimpleMutableSimpleBigInteger addend ){
        // if this is unsigned, add
        if(this.sign==1)
            add(addend);
        // if this is negative and addend is unsigned, subtract
        else
            sign *= subtract(addend);
    }

    /**
     * Sign-sensing subtraction between signed values.
     * @param subtrahend BigInteger to be subtracted to this object
     */
    void signedSubtract( SimpleSignedMutableSimpleBigInteger subtrahend ){
        // if signs equal, subtract and maybe change sign
        if(sign==subtrahend.sign)
            sign *= subtract(subtrahend);
        // if signs differ, add
        else
            add(subtrahend);
    }

    /**
     * Sign-sensing subtraction of an unsigned value from this object.
     * If this is positive, a usual subtraction is performed and the sign
     * is updated; otherwise the magnitudes are added.
     * @param subtrahend BigInteger to be sign-sensing subtracted from this object
     */
    void signedSubtract( SimpleMutableSimpleBigInteger subtrahend ){
        // if this is unsigned, perform usual subtraction
        if(this.sign==1)
            sign *= subtract(subtrahend);
        // if both are negative, but subtrahend is in fact positive,
        // perform addition
        else
            add(subtrahend);

        // check for zero to avoid negative zeros
        if(this.intLen==0)
            sign=1;
    }

    public String toString(){
        // The magnitude held by the superclass carries no sign, so the sign is passed separately
        // when building the printable value.
        SimpleBigInteger b = new SimpleBigInteger(this,sign);
        return b.toString();
    }
}
