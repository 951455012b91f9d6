/*
 * Groups the settings for drawing text: color, font file name, Porter-Duff blend mode, layout
 * alignment and the text itself, each held in a plain field with a getter and a setter.
 */
package com.jalralin.instashou.layout;

import android.graphics.PorterDuff;
import android.text.Layout;

/**
 * Defaults apply until set: color -1, Roboto-Medium.ttf, OVERLAY blending, centered, empty text.
 * The setters accept any value, including null.
 */
public final class TextStyle {

  private int color = -1;
  private String fontName = "Roboto-Medium.ttf";
  private PorterDuff.Mode blendMode = PorterDuff.Mode.OVERLAY;
  private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
  /**
   * Starts as an empty string rather than null, so reading its length needs no null check unless
   * setText(null) has been called.
   */
  private String text = "";

  public TextStyle() {
    super();
  }

  public final int getColor() {
    return color;
  }

  public final void setColor(int color) {
    this.color = color;
  }

  public final String getFontName() {
    return fontName;
  }

  public final void setFontName(String fontName) {
    this.fontName = fontName;
  }

  public final PorterDuff.Mode getBlendMode() {
    return blendMode;
  }

  public final void setBlendMode(PorterDuff.Mode blendMode) {
    this.blendMode = blendMode;
  }

  public final Layout.Alignment getAlignment() {
    return alignment;
  }

  public final void setAlignment(Layout.Alignment alignment) {
    this.alignment = alignment;
  }

  public final String getText() {
    return text;
  }

  public final void setText(String text) {
    this.text = text;
  }

}
