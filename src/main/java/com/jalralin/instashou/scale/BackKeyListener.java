/*
 * Single-method callback that receives a key code and answers with a boolean.
 */
package com.jalralin.instashou.scale;

public interface BackKeyListener {

    boolean onKeyPressed(int keyCode);
}
