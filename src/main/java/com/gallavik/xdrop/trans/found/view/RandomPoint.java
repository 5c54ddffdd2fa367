/*
 * Places a point at a random distance and direction from the origin. The point's radius grows with
 * the square root of its distance relative to maxLen. It also holds a Paint whose radial gradient
 * is centred on the point and fades the chosen color's alpha toward its edge; setColor rebuilds
 * that gradient.
 */
package com.gallavik.xdrop.trans.found.view;

import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import com.gallavik.xdrop.PointCache;

import java.util.Random;

public class RandomPoint
  extends Point
{
  public int radius;
  public int color = 0xFF95FFE7;
  public int alpha;
  public final Paint paint;
  public final PointCache tracker = new PointCache();
  
  public RandomPoint(int maxLen)
  {
    // For example, maxLen 150 gives a margin of 10 and a minimum of 30, so len falls in 30..139; a
    // maxLen of 0 makes nextInt throw.
    int marginLen = maxLen / 15;
    int minLen = marginLen * 3;
    final Random random = new Random();
    int len = random.nextInt(maxLen - minLen - marginLen) + minLen;
    int angle = random.nextInt(360);
    x = (int) (len * Math.cos(angle));
    y = (int) (len * Math.sin(angle));
    double absLen = Math.sqrt((x * x + y * y) * 1.0);
    // For example, absLen 120 with maxLen 150 gives 10 × √0.8 ≈ 8.9, which truncates to 8.
    radius = (int) (marginLen * Math.sqrt((absLen * 1.0) / maxLen));
    double theta = 0;
    if (x != 0)
    {
      theta = Math.atan((y * 1.0) / x);
    }
    paint = new Paint();
    paint.setAntiAlias(true);
    //画笔颜色
    paint.setColor(color);
    //画笔透明度
    paint.setAlpha(alpha);
    //画笔刷风格
    paint.setStyle(Paint.Style.FILL);
    if (radius <= 0)
    {
      radius = 10;
    }
    // The four stops keep the color's RGB and step its alpha down through AA, 88 and 44 to 00 at
    // the rim.
    Shader mShader = new RadialGradient(
      x, y, radius, new int[]{0xAAFFFFFF & color, 0x88FFFFFF & color,
      0x44FFFFFF & color, 0xFFFFFF & color},
      new float[]{0, 0.5f, 0.75f, 1f}, Shader.TileMode.CLAMP);
    paint.setShader(mShader);
  }
  
  /**
   * With a null second point, returns the squared distance from the origin. The sums are computed
   * in int before being widened to double.
   */
  public static double distanceSquared(Point point, Point other)
  {
    final int result;
    if (other == null)
    {
      result = (point.x * point.x + point.y * point.y);
    }
    else
    {
      final int dx = point.x - other.x;
      final int dy = point.y - other.y;
      result = (dx * dx + dy * dy);
    }
    return result;
  }
  
  public final void setColor(int color)
  {
    Paint paint = this.paint;
    // An unchanged color returns early, so the shader is not rebuilt; otherwise, a new gradient is
    // built at the same centre and radius.
    if (this.color == color)
    {
      return;
    }
    this.color = color;
    paint.setColor(color);
    Shader mShader = new RadialGradient(
      x, y, radius, new int[]{0xAAFFFFFF & color, 0x88FFFFFF & color,
      0x44FFFFFF & color, 0xFFFFFF & color},
      new float[]{0, 0.5f, 0.75f, 1f}, Shader.TileMode.CLAMP);
    paint.setShader(mShader);
  }
}
