/*
 * Maps each RangeSeekBar.NumberType ordinal to a case number from 1 to 7, filled once by the
 * static initializer, so a switch can branch on numberTypeSwitchMap[type.ordinal()]. The array has
 * one slot per constant present at run time, so every ordinal is in range. A constant that has no
 * entry keeps 0, which matches none of the cases.
 */
package com.jalralin.instashou.widget;

final class RangeSeekBarTypeSwitchMap {
    // Maps RangeSeekBar.NumberType ordinals to switch case labels; missing constants are skipped.
    static final int[] numberTypeSwitchMap = new int[RangeSeekBar.NumberType.values().length];

    static {
        // Each constant gets its own try, so a NoSuchFieldError for one constant leaves the others
        // filled.
        try {
            numberTypeSwitchMap[RangeSeekBar.NumberType.LONG.ordinal()] = 1;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            numberTypeSwitchMap[RangeSeekBar.NumberType.DOUBLE.ordinal()] = 2;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            numberTypeSwitchMap[RangeSeekBar.NumberType.INTEGER.ordinal()] = 3;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            numberTypeSwitchMap[RangeSeekBar.NumberType.FLOAT.ordinal()] = 4;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            numberTypeSwitchMap[RangeSeekBar.NumberType.SHORT.ordinal()] = 5;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            numberTypeSwitchMap[RangeSeekBar.NumberType.BYTE.ordinal()] = 6;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            numberTypeSwitchMap[RangeSeekBar.NumberType.BIG_DECIMAL.ordinal()] = 7;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
    }
}
