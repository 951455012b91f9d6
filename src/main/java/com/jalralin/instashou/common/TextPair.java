/*
 * Plain holder for two strings, primary and secondary, both null initially.
 */
package com.jalralin.instashou.common;

public final class TextPair {
    public String primary = null;
    public String secondary = null;

    public TextPair() {
        super();
    }
}
