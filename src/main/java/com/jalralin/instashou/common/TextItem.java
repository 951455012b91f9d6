/*
 * Draws a user-entered string as a movable, selectable block on the editor canvas and renders it
 * into output bitmaps. init (or restoreState) reads colour, alignment and font, builds the
 * TextPaint and StaticLayout, and calls updateBounds to place the padded box corners in
 * originalPoints and map them through the item matrix into points. These must run before any
 * setter, because setTextColor and setTypeface write to mTextPaint, and every other change
 * rebuilds the layout through updateLayout. draw renders through the item matrix with selection
 * decorations, while saveToBitmap and saveTextOnly rescale from the layout square to the output
 * size. saveState and restoreState round-trip the attributes, text and matrix through extras.
 */
package com.jalralin.instashou.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.jalralin.util.AppUtils;
import com.jalralin.util.EventLogger;
import com.jalralin.util.DebugLog;
import com.jalralin.util.ReportLogBuffer;
import com.jalralin.instashou.R;
import com.jalralin.instashou.layout.AppPreferences;

import java.util.Arrays;

public final class TextItem
  extends TimedItem
{
  private String mText;
  /**
   * -1 is the ARGB int 0xFFFFFFFF, opaque white; init replaces it with the stored preference.
   */
  private int mTextColor = -1;
  private StaticLayout mTextLayout;
  /**
   * In dp, converted to pixels in createTextLayout; init overwrites this default.
   */
  private int mTextSize = 24;
  private Layout.Alignment mAlignment = Layout.Alignment.ALIGN_NORMAL;
  private Typeface mTypeface;
  private TextPaint mTextPaint;
  private PorterDuff.Mode mPorterDuffMode = PorterDuff.Mode.SRC_IN;
  private String mFontName;
  /**
   * Read only by draw, and only while the item is selected.
   */
  private boolean mShowInputBackground;
  private boolean mTextSelected = false;
  
  public static String getPlaceholderText(Context context)
  {
    // The spaces on both sides pad the prompt, so the measured layout is slightly wider than the
    // bare string.
    return " " + context.getResources().getString(R.string.type_something) + " ";
  }
  
  // Width of the widest line of the text.
  private static float measureMaxLineWidth(TextPaint paint, String text)
  {
    float maxWidth = 0.0F;
    // Only explicit line breaks split the text. The layout width is set to the widest piece, so
    // StaticLayout never wraps further: for "ab\nabcd" the width is that of "abcd".
    String[] lines = text.split(System.getProperty("line.separator", "\n"));
    for (String line : lines)
    {
      if (line != null)
      {
        float lineWidth = paint.measureText(line);
        if (lineWidth > maxWidth) {
          maxWidth = lineWidth;
        }
      }
    }
    return maxWidth;
  }
  
  @Override
  @TargetApi(11)
  public final void draw(Canvas canvas)
  {
    canvas.save();
    canvas.concat(this.matrix);
    canvas.setDrawFilter(this.drawFilter);
    if (this.selected)
    {
      // Flag 3 is ANTI_ALIAS_FLAG | FILTER_BITMAP_FLAG.
      Paint paint = new Paint(3);
      // The canvas already carries the item matrix, so widths are given in local units divided by
      // scale: a boundWidth of 4 at scale 2 becomes 2.
      paint.setStrokeWidth((float)(this.boundWidth / this.scale));
      if (this.mShowInputBackground)
      {
        paint.setColor(this.context.getResources().getColor(R.color.text_input_background_color));
        paint.setStyle(Paint.Style.FILL);
        // Indices 0,1 and 4,5 are the top-left and bottom-right corners that updateBounds sets.
        canvas.drawRoundRect(new RectF(this.originalPoints[0], this.originalPoints[1], this.originalPoints[4], this.originalPoints[5]), (float)(this.roundCornerWidth / this.scale), (float)(this.roundCornerWidth / this.scale), paint);
      }
      if (this.mTextSelected)
      {
        paint.setColor(this.context.getResources().getColor(R.color.text_selected_color));
        paint.setStyle(Paint.Style.FILL);
        RectF selectedRect = new RectF();
        // The highlight is inset by boundPadding, so it covers the text area and not the border
        // gap.
        selectedRect.left = (this.originalPoints[0] + this.boundPadding);
        selectedRect.top = (this.originalPoints[1] + this.boundPadding);
        selectedRect.right = (this.originalPoints[4] - this.boundPadding);
        selectedRect.bottom = (this.originalPoints[5] - this.boundPadding);
        canvas.drawRect(selectedRect, paint);
      }
      // Text is drawn after the fills and before the outline, so the highlight sits under the
      // glyphs and the outline on top.
      drawText(canvas);
      paint.setColor(this.context.getResources().getColor(R.color.text_font_selected_color));
      paint.setStyle(Paint.Style.STROKE);
      canvas.drawRoundRect(new RectF(this.originalPoints[0], this.originalPoints[1], this.originalPoints[4], this.originalPoints[5]), (float)(this.roundCornerWidth / this.scale), (float)(this.roundCornerWidth / this.scale), paint);
    }
    else
    {
      drawText(canvas);
    }
    canvas.restore();
  }
  
  private void drawText(Canvas canvas)
  {
    // The layout draws at its own origin, so every render path sets position, scale and rotation
    // through the canvas matrix first.
    this.mTextLayout.draw(canvas);
  }
  
  @Override
  public final void saveToBitmap(Bitmap bitmap)
  {
    ReportLogBuffer.appendLog("TextItem/Save");
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    Canvas canvas = new Canvas(bitmap);
    Matrix matrix = new Matrix(this.matrix);
    // Scales the layout square onto the bitmap's longer side: a layoutWidth of 500 and a 1000x800
    // bitmap give 2, then y shifts by -100.
    float scale = (float)Math.max(bitmap.getWidth(), bitmap.getHeight()) / this.layoutWidth;
    matrix.postScale(scale, scale, 0.0F, 0.0F);
    // Centre the square layout on the bitmap's shorter side.
    if (width > height) {
      matrix.postTranslate(0.0F, -(width - height) / 2);
    } else {
      matrix.postTranslate(-(height - width) / 2, 0.0F);
    }
    canvas.save();
    // setMatrix replaces the canvas transform instead of concatenating, so only the computed
    // matrix applies.
    canvas.setMatrix(matrix);
    canvas.setDrawFilter(this.drawFilter);
    drawText(canvas);
    canvas.restore();
  }
  
  public final boolean init()
  {
    SharedPreferences preferences = AppPreferences.getPrefs(this.context);
    this.mTextColor = preferences.getInt("KEY_TEXT_COLOR", -1);
    // Text size in dp, scaled from the screen width in dp.
    this.mTextSize = ((int)(AppUtils.getDisplayMetrics(this.context).widthPixels / this.context.getResources().getDisplayMetrics().density + 0.5F) * 30 / 320);
    // Layout.Alignment.valueOf throws IllegalArgumentException if the stored string is not an enum
    // name.
    this.mAlignment = Layout.Alignment.valueOf(preferences.getString("KEY_TEXT_ALIGNMENT", Layout.Alignment.ALIGN_CENTER.toString()));
    this.mFontName = preferences.getString("KEY_TEXT_FONT", "Roboto-Medium.ttf");
    this.mTypeface = Typeface.createFromAsset(this.context.getAssets(), this.mFontName);
    // The layout must exist before the next lines, which read its size to centre it.
    createTextLayout();
    this.matrix.reset();
    // Centres the text in the layout square: a layoutWidth of 500 and a text width of 200
    // translate x by 150.
    this.matrix.postTranslate((this.layoutWidth - this.mTextLayout.getWidth()) / 2, (this.layoutHeight - this.mTextLayout.getHeight()) / 2);
    updateBounds();
    // Always returns false.
    return false;
  }
  
  private void createTextLayout()
  {
    this.mTextPaint = new TextPaint();
    this.mTextPaint.setAntiAlias(true);
    this.mTextPaint.setColor(this.mTextColor);
    this.mTextPaint.setTypeface(this.mTypeface);
    this.mTextPaint.setTextSize(AppUtils.dpToPx(this.context, this.mTextSize));
    // FILL_AND_STROKE both fills and outlines the glyphs.
    this.mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    // Line spacing multiplier 1, extra spacing 0, and includePad true, so the layout height
    // includes font top and bottom padding.
    this.mTextLayout = new StaticLayout(this.mText, this.mTextPaint, Math.round(measureMaxLineWidth(this.mTextPaint, this.mText)), this.mAlignment, 1.0F, 0.0F, true);
  }
  
  // Recomputes the corner and centre points around the text layout.
  private void updateBounds()
  {
    // Measures the previous box from corners 0 and 2 before they are overwritten; updateBounds
    // relies on this comparison.
    float oldWidth = this.originalPoints[2] - this.originalPoints[0];
    float oldHeight = this.originalPoints[5] - this.originalPoints[1];
    // Adds padding plus border on each side. Text of 200x50 with a boundPadding of 10 and a
    // boundWidth of 2 gives a 224x74 box whose corners start at -12.
    float newWidth = this.mTextLayout.getWidth() + (this.boundPadding + this.boundWidth) * 2;
    float newHeight = this.mTextLayout.getHeight() + (this.boundPadding + this.boundWidth) * 2;
    this.originalPoints[0] = (-(this.boundPadding + this.boundWidth));
    this.originalPoints[1] = (-(this.boundPadding + this.boundWidth));
    this.originalPoints[2] = (this.originalPoints[0] + newWidth);
    this.originalPoints[3] = (-(this.boundPadding + this.boundWidth));
    this.originalPoints[4] = (this.originalPoints[0] + newWidth);
    this.originalPoints[5] = (this.originalPoints[1] + newHeight);
    this.originalPoints[6] = (-(this.boundPadding + this.boundWidth));
    this.originalPoints[7] = (this.originalPoints[1] + newHeight);
    this.originalPoints[8] = (this.originalPoints[0] + newWidth / 2.0F);
    this.originalPoints[9] = (this.originalPoints[1] + newHeight / 2.0F);
    // A zero old size means there was no earlier layout, as after restoreState zeroes originalPoints, so
    // the initial or restored matrix is kept as is. Otherwise the pre-translate keeps the centre
    // fixed: an old width of 100 and a new one of 140 shift local x by -20, so the box grows 20 on
    // each side.
    if ((oldWidth != 0.0F) && (oldHeight != 0.0F)) {
      // Keep the box centred where it was before the resize.
      this.matrix.preTranslate((oldWidth - newWidth) / 2.0F, (oldHeight - newHeight) / 2.0F);
    }
    // points holds the corners and centre in canvas coordinates, after the matrix.
    this.matrix.mapPoints(this.points, this.originalPoints);
  }
  
  @Override
  public final void release() {}
  
  public final String getText()
  {
    return this.mText;
  }
  
  public final void setText(String text)
  {
    // The layout is not rebuilt here, so callers need updateLayout to show the new text.
    this.mText = text;
  }
  
  public final int getTextColor()
  {
    return this.mTextColor;
  }
  
  public final void setTextColor(int color)
  {
    if (this.mTextColor != color)
    {
      this.mTextColor = color;
      // Writes to the paint directly, so it needs a prior init or restoreState.
      this.mTextPaint.setColor(color);
      updateLayout();
    }
  }
  
  public final Layout.Alignment getAlignment()
  {
    return this.mAlignment;
  }
  
  public final void setAlignment(Layout.Alignment alignment)
  {
    if (this.mAlignment != alignment)
    {
      this.mAlignment = alignment;
      updateLayout();
    }
  }
  
  public final PorterDuff.Mode getPorterDuffMode()
  {
    return this.mPorterDuffMode;
  }
  
  public final void setPorterDuffMode(PorterDuff.Mode mode)
  {
    if (this.mPorterDuffMode != mode)
    {
      this.mPorterDuffMode = mode;
      updateLayout();
    }
  }
  
  public final Typeface getTypeface()
  {
    return this.mTypeface;
  }
  
  public final void setTypeface(Typeface typeface)
  {
    if (this.mTypeface != typeface)
    {
      this.mTypeface = typeface;
      this.mTextPaint.setTypeface(this.mTypeface);
      updateLayout();
    }
  }
  
  public final void updateLayout()
  {
    // Reuses the existing paint, so colour, typeface and size carry over and only text, width and
    // alignment are recomputed.
    this.mTextLayout = new StaticLayout(this.mText, this.mTextPaint, Math.round(measureMaxLineWidth(this.mTextPaint, this.mText)), this.mAlignment, 1.0F, 0.0F, true);
    updateBounds();
  }
  
  public final String getFontName()
  {
    return this.mFontName;
  }
  
  public final void setFontName(String fontName)
  {
    // Only the name is stored; the typeface is not reloaded here, but saveState writes this name
    // and restoreState loads the font from it.
    this.mFontName = fontName;
  }
  
  @Override
  public final void saveState()
  {
    super.saveState();
    // restoreState reads text fields only when this flag is present.
    this.extras.putBoolean("SaveTextState", true);
    this.extras.putInt("KEY_TEXT_COLOR", this.mTextColor);
    this.extras.putString("KEY_TEXT_ALIGNMENT", this.mAlignment.toString());
    this.extras.putString("KEY_TEXT_FONT", this.mFontName);
    this.extras.putString("TextItemText", this.mText);
    this.extras.putString("TextItemPos", Arrays.toString(this.originalPoints));
    // The matrix is stored as Arrays.toString text, which restoreState parses back with
    // AppUtils.parseFloatArray.
    this.extras.putString("TextItemMatrixValue", Arrays.toString(getMatrixValues()));
  }
  
  @Override
  public final void restoreState()
  {
    super.restoreState();
    if (this.extras.getBoolean("SaveTextState", false))
    {
      this.mTextColor = this.extras.getInt("KEY_TEXT_COLOR", -1);
      this.mAlignment = Layout.Alignment.valueOf(this.extras.getString("KEY_TEXT_ALIGNMENT"));
      this.mFontName = this.extras.getString("KEY_TEXT_FONT");
      this.mTypeface = Typeface.createFromAsset(this.context.getAssets(), this.mFontName);
      this.mText = this.extras.getString("TextItemText");
      Arrays.fill(this.originalPoints, 0.0F);
      Arrays.fill(this.points, 0.0F);
      // The matrix is restored before createTextLayout and updateBounds, because updateBounds maps
      // the new corners through it.
      if (this.extras.getString("TextItemMatrixValue") != null) {
        setMatrixValues(AppUtils.parseFloatArray(this.extras.getString("TextItemMatrixValue")));
      }
      createTextLayout();
      updateBounds();
    }
  }
  
  public final void setTextSelected(boolean selected)
  {
    this.mTextSelected = selected;
  }
  
  public final void setShowInputBackground(boolean show)
  {
    this.mShowInputBackground = show;
  }
  
  // Renders only the text into a bitmap sized to its visible part in the container;
  // outPosition receives the bitmap's top-left corner in the container.
  public final Bitmap saveTextOnly(PointF containerSize, PointF outPosition)
  {
    DebugLog.log("saveTextOnly", "containerSize=" + containerSize.x + "," + containerSize.y + ",0");
    float containerWidth = containerSize.x;
    float containerHeight = containerSize.y;
    // Maps the layout square onto the container's longer side, as saveToBitmap does.
    float scale = Math.max(containerWidth, containerHeight) / this.layoutWidth;
    Matrix matrix = new Matrix(this.matrix);
    matrix.postScale(scale, scale);
    matrix.postRotate(0.0F, Math.max(containerWidth, containerHeight) / 2.0F, Math.max(containerWidth, containerHeight) / 2.0F);
    // Insetting by padding plus border leaves exactly the layout area, from 0,0 to the layout
    // width and height.
    RectF textRect = new RectF(this.originalPoints[0] + (this.boundPadding + this.boundWidth), this.originalPoints[1] + (this.boundPadding + this.boundWidth), this.originalPoints[4] - (this.boundPadding + this.boundWidth), this.originalPoints[5] - (this.boundPadding + this.boundWidth));
    DebugLog.log("saveTextOnly", "orgPos=" + Arrays.toString(this.originalPoints) + ", this.boundPadding=" + this.boundPadding + ", this.boundWidth=" + this.boundWidth);
    // Centres the square on the shorter side: a 720x1280 container shifts x by -280.
    if (containerWidth < containerHeight) {
      matrix.postTranslate(-(containerHeight - containerWidth) / 2.0F, 0.0F);
    } else if (containerWidth > containerHeight) {
      matrix.postTranslate(0.0F, -(containerWidth - containerHeight) / 2.0F);
    }
    float[] values = new float[9];
    matrix.getValues(values);
    DebugLog.log("saveTextOnly", "newMatrix=" + Arrays.toString(values));
    RectF dstRect = new RectF();
    // mapRect yields the axis-aligned bounding box of the possibly rotated text in container
    // pixels.
    matrix.mapRect(dstRect, textRect);
    outPosition.x = dstRect.left;
    outPosition.y = dstRect.top;
    Bitmap bitmap;
    try
    {
      float width = dstRect.width();
      float height = dstRect.height();
      DebugLog.log("saveTextOnly", "dstSize1=" + width + "," + height + ",dstRect=" + dstRect);
      // Each overhang trims the bitmap to the part inside the container. A left of -30 with a
      // width of 200 leaves 170, with x clamped to 0.
      if (dstRect.left < 0.0F)
      {
        width += dstRect.left;
        outPosition.x = 0.0F;
        DebugLog.log("saveTextOnly", "dstSize2=" + width + "," + height);
      }
      if (dstRect.top < 0.0F)
      {
        height += dstRect.top;
        outPosition.y = 0.0F;
        DebugLog.log("saveTextOnly", "dstSize3=" + width + "," + height);
      }
      if (dstRect.right > containerWidth)
      {
        width -= dstRect.right - containerWidth;
        DebugLog.log("saveTextOnly", "dstSize4=" + width + "," + height);
      }
      if (dstRect.bottom > containerHeight)
      {
        height -= dstRect.bottom - containerHeight;
        DebugLog.log("saveTextOnly", "dstSize5=" + width + "," + height);
      }
      // Moves the visible top-left corner to the bitmap's origin, so drawing starts inside the
      // cropped bitmap.
      matrix.postTranslate(-outPosition.x, -outPosition.y);
      DebugLog.log("saveTextOnly", "dstSize=" + width + "," + height);
      // Sizes are truncated to int, so a visible width of 0.6 also counts as invisible.
      if (((int)width > 0) && ((int)height > 0))
      {
        bitmap = Bitmap.createBitmap((int)width, (int)height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.setMatrix(matrix);
        canvas.setDrawFilter(this.drawFilter);
        drawText(canvas);
      }
      else
      {
        // Text lies entirely outside the container.
        outPosition.x = -10000.0F;
        outPosition.y = -10000.0F;
        EventLogger.logEvent("VideoTextInvisible");
        bitmap = null;
      }
    }
    catch (Throwable t)
    {
      t.printStackTrace();
      DebugLog.log("TextItem", AppUtils.getStackTraceString(t));
      bitmap = null;
    }
    return bitmap;
  }
}
