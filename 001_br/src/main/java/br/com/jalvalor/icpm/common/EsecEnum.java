/*
 * Base for enum-like constant classes; it stores an ordinal and a name that the constructor sets
 * once and that cannot change afterwards.
 */
package br.com.jalvalor.icpm.common;

public abstract class EsecEnum {
    public final String name;
    public final int ordinal;
    
    public EsecEnum(int ord, String name) {
        this.ordinal = ord;
        this.name = name;
    }
}
