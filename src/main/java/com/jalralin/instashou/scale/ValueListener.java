/*
 * Single-method callback interface that receives a changed float value.
 */
package com.jalralin.instashou.scale;

/**
 * 数值变化Lisenter
 */

public interface ValueListener {
    void onValueChanged(float value);
}
