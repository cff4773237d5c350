/*
 * Draws a filled area chart of point values along a timeline. The part up to the current time is
 * filled darker, and a rounded minutes:seconds label sits above the curve at that spot. Callers
 * set duration, max rating and points, then move the position with setCurrentTime or diff(float),
 * which both redraw. Each point's x is its time over duration times the drawable width. Its height
 * is the first data entry's count times a vertical scale, shrunk when needed to fit the view.
 */
package com.solletra.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.solletra.R;
import com.solletra.player.HeartsPage;

import java.util.Locale;

public class ChartView extends View {

  private float duration;

  private float currentTime;

  private Paint timepaint;

  private Paint bgPaint;

  private Paint totalTimePaint;

  private Paint currentTimePaint;

  private Path path;

  private Path currentTimePath;

  /**
   * Both drawing loops walk these in array order and treat that order as ascending time.
   */
  private HeartsPage[] points;

  private float textSize;

  private float timeTextPadding;

  /**
   * Largest value that must fit; it can only lower the vertical scale, never raise it.
   */
  private float maxRating;

  public ChartView(Context context) {
    super(context);
    init();
  }

  public ChartView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public ChartView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init() {
    timepaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    timepaint.setStyle(Paint.Style.FILL);
    timepaint.setColor(Color.rgb(255, 255, 255));
    timepaint.setTextAlign(Paint.Align.CENTER);
    textSize = getResources().getDimension(R.dimen.text_size_large);
    timeTextPadding = getResources().getDimension(R.dimen.normal_padding);
    timepaint.setTextSize(textSize);

    bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    bgPaint.setStyle(Paint.Style.FILL);
    bgPaint.setColor(Color.BLACK);

    totalTimePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    totalTimePaint.setStyle(Paint.Style.FILL);
    totalTimePaint.setColor(Color.rgb(186, 244, 255));
    path = new Path();

    currentTimePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    currentTimePaint.setStyle(Paint.Style.FILL);
    currentTimePaint.setColor(Color.rgb(0, 172, 205));
    currentTimePath = new Path();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // 100 px of horizontal margin in total, 50 per side; offset shifts every x by the left half.
    int margin = 100;
    int width = getWidth() - margin;
    int offset = margin / 2;
    float verticalScale = 10;
    // Scale defaults to 10 px per unit and shrinks so the top value fits in height minus 100:
    // maxRating 50 on a 400 px view gives 500 > 300, so the scale becomes 300 / 50 = 6.
    if (maxRating * verticalScale > getHeight() - 100) {
      verticalScale = (getHeight() - 100) * 1f / maxRating;
    }

    path.reset();
    // Starts at the bottom-left, rises to the 10 px baseline, follows the points, then drops at
    // the right edge, so the closed path fills the area under the curve.
    path.moveTo(offset, getHeight());
    path.lineTo(offset, getHeight() - 10);
    if (points != null) {
      for (HeartsPage point : points) {
        int time = point.getTime();
        float timeRate = time * 1f / duration;
        float x = timeRate * width;
        path.lineTo(offset + x, (getHeight() - 10) - point.getData()[0].getNum() * verticalScale);
      }
    }
    path.lineTo(width + offset, getHeight() - 10);
    path.lineTo(width + offset, getHeight());
    path.close();
    canvas.drawPath(path, totalTimePaint);

    currentTimePath.reset();
    currentTimePath.moveTo(offset, getHeight());
    currentTimePath.lineTo(offset, getHeight() - 10);

    float y = 0;
    if (points != null) {
      float previousX = 0;
      float previousY = getHeight() - 10;
      for (HeartsPage point : points) {
        int time = point.getTime();
        float timeRate = time * 1f / duration;
        float x = timeRate * width;
        // The first point at or past the current x ends the highlighted part; the curve height
        // there is found by linear interpolation.
        if (x >= width * diff()) {
          // interpolate between the previous point and this one at the current time
          float finalX = width * diff();
          float finalY = (getHeight() - 10 - point.getData()[0].getNum() * verticalScale);
          // This is the line through (previousX, previousY) and (x, finalY) taken at finalX:
          // previous (0, 100), point (10, 50) and finalX 4 give (50*4 + (0 - 1000)) / -10 = 80.
          // Equal x would divide by zero, so that case uses finalY.
          y = x == previousX ? finalY
              : ((previousY - finalY) * finalX + (previousX * finalY - x * previousY)) / (-(x - previousX));
          currentTimePath.lineTo(offset + finalX, y);
          break;
        } else {
          previousX = x;
          previousY = getHeight() - 10 - point.getData()[0].getNum() * verticalScale;
          currentTimePath.lineTo(offset + previousX, previousY);
          // y keeps the last curve height, so the label still sits on the curve when the current
          // time lies past every point.
          y = previousY;
        }
      }
    }

    // Drops straight down at the current x to close the highlighted region.
    currentTimePath.lineTo(offset + width * diff(), getHeight());
    currentTimePath.close();
    canvas.drawPath(currentTimePath, currentTimePaint);

    int second = (int) currentTime;
    // Hours are dropped, so minutes wrap each hour: 3725 s shows 02:05.
    String text = String.format(Locale.getDefault(), "%02d:%02d", second % 3600 / 60, second % 60);

    float width1 = timepaint.measureText(text);

    // The label baseline sits 30 px above the curve; the box pads the measured text width and
    // reaches half the text size above the baseline.
    y -= 30;
    RectF rectF = new RectF(
        offset + width * diff() - width1 / 2f - timeTextPadding,
        y - textSize / 2f - timeTextPadding * 2,
        offset + width * diff() + width1 / 2f + timeTextPadding,
        y + timeTextPadding
    );
    canvas.drawRoundRect(rectF, 10, 10, bgPaint);
    canvas.drawText(text, offset + width * diff(), y, timepaint);
  }

  /**
   * Does not redraw; the next setCurrentTime or diff call does.
   */
  public void setDuration(int duration) {
    this.duration = duration;
  }

  public void setCurrentTime(float currentTime) {
    this.currentTime = currentTime;
    invalidate();
  }

  private float diff() {
    return currentTime / duration;
  }

  /**
   * Sets the position clamped to 0..duration and redraws; returns true only when clamping
   * happened, so -2 becomes 0 and returns true.
   */
  public boolean diff(float diff) {
    currentTime = diff;
    boolean result = false;
    if (currentTime < 0) {
      result = true;
      currentTime = 0;
    }
    if (currentTime > duration) {
      result = true;
      currentTime = duration;
    }
    invalidate();
    return result;
  }

  public void setPoints(HeartsPage[] points) {
    this.points = points;
  }

  public void setMaxRating(float maxRating) {
    this.maxRating = maxRating;
  }

  @Override
  public String toString() {
    return "ChartView{" +
        "duration=" + duration +
        ", currentTime=" + currentTime +
        '}';
  }
}
