/*
 * Pairs a type code, handed to BaseSpec, with one char value.
 */
package com.gallavik.xdrop;

public final class CharToken extends BaseSpec {
    
    public final char value;
    
    public CharToken(int type, char value) {
        super(type);
        this.value = value;
    }

}
