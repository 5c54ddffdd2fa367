/*
 * A FrameLayout that shows up to five discovered-device icons plus a "more" icon on a ring around
 * its centre. onFinishInflate adds these six items, all invisible, to the scan_device_list child.
 * onLayout places each direct child at one of six polar positions. Show and hide requests wait in
 * pendingQueue as ViewVisibility entries. animateNext takes one entry, fades its view in or out
 * over 400 ms, and reschedules itself 400 ms later, so queued changes play one after another until
 * the queue is empty. Clicks go to the ScanPresenter: a device tag opens that device, and a View
 * tag opens the full device list dialog.
 */
package com.gallavik.xdrop.trans.found.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.gallavik.xdrop.R;
import com.gallavik.xdrop.AnimationCounterListener;
import com.gallavik.xdrop.AppUtils;
import com.gallavik.xdrop.AvatarImageLoader;
import com.gallavik.xdrop.ConfirmListener;
import com.gallavik.xdrop.DeviceInfo2;
import com.gallavik.xdrop.DlgManager;
import com.gallavik.xdrop.OnDeviceClickListener;
import com.gallavik.xdrop.ScanDeviceClickListener;
import com.gallavik.xdrop.ScanPresenter;
import com.gallavik.xdrop.StatusBarUtils;
import com.gallavik.xdrop.TaskExecutor;
import com.gallavik.xdrop.UiTask;
import com.gallavik.xdrop.ViewVisibility;
import com.gallavik.xdrop.trans.dlg.BaseDlg;
import com.gallavik.xdrop.trans.found.dlg.MoreDeviceDlg;

import java.util.ArrayList;
import java.util.List;

public class ScanDeviceView
  extends FrameLayout
  implements View.OnClickListener
{
  /**
   * 设备列表数据
   */
  public final ArrayList devices = new ArrayList<>();
  /**
   * visibleDevices backs getVisibleDeviceCnt. deviceViews holds only the five device item views,
   * not moreView.
   */
  public final ArrayList visibleDevices = new ArrayList<>();
  public final ArrayList deviceViews = new ArrayList<>();
  public final Context context;
  
  public OnDeviceClickListener listener;
  public View moreView;
  
  public void setOnItemClickListener(OnDeviceClickListener listener)
  {
    this.listener = listener;
  }
  
  public ScanDeviceView(Context context)
  {
    super(context);
    setMeasureAllChildren(true);
    this.context = context;
    pendingQueue = new ArrayList<>();
  }
  
  public ScanDeviceView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    setMeasureAllChildren(true);
    this.context = context;
    pendingQueue = new ArrayList<>();
  }
  
  public ScanDeviceView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    setMeasureAllChildren(true);
    this.context = context;
    pendingQueue = new ArrayList<>();
  }
  
  /**
   * 选取区域偏移
   */
  public final PointF[] polarOffsets = new PointF[]{
    new PointF(4.0142574f, 0.1f),
    new PointF(3.6651914f, 0.78f),
    new PointF(5.061455f, 0.75f),
    new PointF(2.6179938f, 0.7f),
    new PointF(0.05235988f, 0.6f),
    new PointF(1.3962634f, 0.65f)
  };
  
  public final Point[] positions = new Point[]{
    new Point(0, 0), new Point(0, 0), new Point(0, 0),
    new Point(0, 0), new Point(0, 0), new Point(0, 0)
  };
  
  private void setViewLayoutArea(int centerX, int centerY, int maxLen)
  {
    // For example, maxLen 400 with the entry (3.6651914, 0.78) gives a cosine of about -0.866 and
    // a sine of -0.5, so the point is about 270 px left of the centre and 156 px above it.
    for (int i = 0; i < polarOffsets.length; i++)
    {
      positions[i].x = (int) (maxLen * Math.cos(polarOffsets[i].x)
        * polarOffsets[i].y) + centerX;
      positions[i].y = (int) (maxLen * Math.sin(polarOffsets[i].x)
        * polarOffsets[i].y) + centerY;
    }
  }
  
  @Override
  public final void onFinishInflate()
  {
    final LayoutInflater from = LayoutInflater.from(context);
    // The layout must contain scan_device_list. Items are inflated with this view as parent only
    // to get layout params, and are then added to the list container.
    FrameLayout listView = (FrameLayout) findViewById(
      R.id.scan_device_list);
    final int defaultVisibleDeviceCount = 5;
    for (int i = 0; i < defaultVisibleDeviceCount; i++)
    {
      // Inflate child item
      final View child = from
        .inflate(R.layout.share_discover_scan_device_icon_name, this, false);
      child.setVisibility(View.INVISIBLE);
      listView.addView(child);
      deviceViews.add(child);
    }
    // The "more" item reuses the device item layout with its own icon and text and stays hidden
    // until it is queued to show.
    moreView = from.inflate(R.layout.share_discover_scan_device_icon_name, this, false);
    listView.addView(moreView);
    AppUtils.setImageResourceSafe((ImageView) moreView.findViewById(R.id.icon),
      R.drawable.share_discover_device_icon_more);
    TextView textView = (TextView) moreView.findViewById(R.id.name);
    textView.setText(R.string.common_operate_more);
    moreView.setVisibility(View.INVISIBLE);
    super.onFinishInflate();
  }
  
  @Override
  public final void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    super.onLayout(changed, left, top, right, bottom);
    
    // Local coordinates, rounded up.
    final int centerX = (getWidth() + 1) / 2;
    final int centerY = (getHeight() + 1) / 2;
    final int maxLen = Math.min(getMeasuredWidth() / 2, getMeasuredHeight() / 2);
    
    setViewLayoutArea(centerX, centerY, maxLen);
    
    final int[] glParent = new int[2];
    final int[] glChild = new int[2];
    // positions has six slots, so this loop expects at most six direct children.
    for (int i = 0; i < getChildCount(); i++)
    {
      final View child = getChildAt(i);
      final View icon = child.findViewById(R.id.icon);
      child.getLocationInWindow(glParent);
      icon.getLocationInWindow(glChild);
      // Subtracts the icon's offset inside its item, then half the icon size, so the icon's centre
      // lands on the slot. For example, slot (300, 200) with the icon at (20, 0) inside the item
      // and an 80 px icon gives (240, 160).
      final int x = positions[i].x - (glChild[0] - glParent[0]) - icon.getMeasuredWidth() / 2;
      final int y = positions[i].y - (glChild[1] - glParent[1]) - icon.getMeasuredHeight() / 2;
      final int childRight = x + child.getMeasuredWidth();
      final int childBottom = y + child.getMeasuredHeight();
      child.measure(child.getMeasuredWidth(), child.getMeasuredHeight());
      child.layout(x, y, childRight, childBottom);
    }
  }
  
  public List getDevices()
  {
    // Returns the live list itself, not a copy; the "more" dialog receives this same list.
    return devices;
  }
  
  public int getVisibleDeviceCnt()
  {
    return visibleDevices.size();
  }
  
  public final ArrayList pendingQueue;
  public int pendingCount = 0;
  
  public final void animateNext()
  {
    final ArrayList local = this.pendingQueue;
    // An empty queue resets the count and ends the chain, because no next step is scheduled.
    if (local.size() <= 0)
    {
      pendingCount = 0;
      return;
    }
    // Records the queue size before removing the entry, so the count includes the entry now being
    // handled.
    pendingCount = local.size();
    ViewVisibility remove = (ViewVisibility) local.remove(0);
    final View view = remove.view;
    final boolean needShow = remove.visible;
    if (needShow)
    {
      final Object any = view.getTag();
      // A DeviceInfo2 tag fills in the name and avatar before fading in, and a View tag only fades
      // in. Any other tag gets the click listener but stays hidden.
      if (any instanceof DeviceInfo2)
      {
        final DeviceInfo2 dev = (DeviceInfo2) any;
        ((TextView) view.findViewById(R.id.name)).setText(dev.name);
        ImageView imageView = (ImageView) view.findViewById(R.id.icon);
        AvatarImageLoader.loadAvatar(context, dev, imageView);
        view.setVisibility(VISIBLE);
        fadeIn(view);
      }
      else if (any instanceof View)
      {
        fadeIn(view);
      }
      view.setOnClickListener(this);
    }
    else
    {
      // When this view is not visible, the item is hidden at once without animation, and the count
      // is decremented right away.
      if (getVisibility() != View.VISIBLE)
      {
        view.setVisibility(View.INVISIBLE);
        pendingCount--;
      }
      else
      {
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
          PropertyValuesHolder.ofFloat("alpha", 1, 0.0f)).setDuration(400);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new AnimationCounterListener(this, view, 1));
        animator.start();
      }
    }
    // The 400 ms delay matches the fade duration, so the next queued change starts as this one
    // finishes.
    TaskExecutor.executeDelayed(new UiTask(15, this), 400);
  }
  
  public final void fadeIn(View view)
  {
    view.setVisibility(View.VISIBLE);
    // The hardware layer is set before the alpha animation from 0 to 1 begins;
    // AnimationCounterListener gets the view with mode 0 for a fade-in, and animateNext uses mode
    // 1 for a fade-out.
    view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
      PropertyValuesHolder.ofFloat("alpha", 0.0f, 1)).setDuration(400);
    animator.setInterpolator(new LinearInterpolator());
    animator.addListener(new AnimationCounterListener(this, view, 0));
    animator.start();
  }
  
  @Override
  public final void onClick(View v)
  {
    final OnDeviceClickListener local = this.listener;
    if (local == null)
    {
      return;
    }
    final Object tag = v.getTag();
    // A non-null listener must be a ScanDeviceClickListener whose presenter is a ScanPresenter.
    final ScanDeviceClickListener clickListener = (ScanDeviceClickListener) local;
    final ScanPresenter presenter = (ScanPresenter) clickListener.presenter;
    if (tag instanceof DeviceInfo2)
    {
      ScanPresenter.onDeviceClick(presenter, (DeviceInfo2) tag);
    }
    else if (tag instanceof View)
    {
      // the "more" item opens the full device list dialog
      final DlgManager dlgManager = presenter.dlgManager;
      final FragmentActivity activity = presenter.activity;
      final List devices = presenter.scanDeviceView.getDevices();
      final ConfirmListener confirmListener = new ConfirmListener(26, presenter);
      // If a "more_device" dialog already exists, only its device list is refreshed; otherwise, a
      // new dialog is built, shown, and the status bar color is set.
      final BaseDlg dlg = dlgManager.findDlg("more_device");
      if (dlg != null)
      {
        ((MoreDeviceDlg) dlg).setDevices(devices);
      }
      else
      {
        final MoreDeviceDlg moreDeviceDlg = new MoreDeviceDlg(activity);
        moreDeviceDlg.setDevices(devices);
        moreDeviceDlg.setListener(confirmListener);
        dlgManager.showDlg(moreDeviceDlg);
        StatusBarUtils.setStatusBarColor(activity, R.color.primary_dark_color, false);
      }
    }
  }
}
