/*
 * Places up to five discovered devices, plus one extra centre entry, at fixed polar positions
 * around the middle of the view and animates them in and out one task at a time. updateDevices
 * compares the new list with the visible slots, tags each slot with its device and fills animQueue
 * with show or hide tasks. playNext runs the head task as a 400 ms alpha fade and posts a
 * ScanTickRunnable after the same delay. pendingAnimations is set from the queue size on each
 * playNext step and returns to zero only on a step that finds the queue empty; updateDevices does
 * nothing while it is positive. onLayout centres each child's avatar on its slot point, and clicks
 * pass the slot's tag to the item listener.
 */
package com.gallavik.xdrop.share.discover.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallavik.xdrop.AvatarLoader;
import com.gallavik.xdrop.DeviceInfo;
import com.gallavik.xdrop.FadeInListener;
import com.gallavik.xdrop.FadeOutListener;
import com.gallavik.xdrop.OnScanItemClickListener;
import com.gallavik.xdrop.ScanItemClickHandler;
import com.gallavik.xdrop.ScanTickRunnable;
import com.gallavik.xdrop.SlotTask;
import com.gallavik.xdrop.ThreadUtils;
import com.gallavik.xdrop.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class ScanDeviceView extends FrameLayout implements View.OnClickListener
{
    public View centerView;
    public Context context;
    /**
     * Last full list passed to updateDevices, refilled in place on each accepted call.
     */
    public List devices = new ArrayList();
    public OnScanItemClickListener itemListener;
    /**
     * Devices currently assigned to a slot; updateDevices uses it to skip candidates that are
     * already shown.
     */
    public List visibleDevices = new ArrayList();
    public List slotViews = new ArrayList();
    public List animQueue;
    /**
     * One entry per slot: x is an angle in radians and y is the fraction of the radius, both read
     * by setViewLayoutArea.
     */
    public PointF[] polarPoints = {
            new PointF(4.01425743103F, 0.1F),
            new PointF(3.66519141197F, 0.78F),
            new PointF(5.06145524979F, 0.75F),
            new PointF(2.61799383163F, 0.7F),
            new PointF(0.0523598790169F, 0.6F),
            new PointF(1.39626336098F, 0.65F)
    };
    /**
     * Filled on each layout; child i of this view is placed on slotPoints[i], so at most six
     * children can be laid out.
     */
    public Point[] slotPoints = {
            new Point(0, 0),
            new Point(0, 0),
            new Point(0, 0),
            new Point(0, 0),
            new Point(0, 0),
            new Point(0, 0)
    };
    public int pendingAnimations = 0;

    public ScanDeviceView(Context context)
    {
        super(context);
        setMeasureAllChildren(true);
        ScanDeviceView scanDeviceView = this;
        scanDeviceView.context = context;
        scanDeviceView.animQueue = new ArrayList();
    }

    public ScanDeviceView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setMeasureAllChildren(true);
        ScanDeviceView scanDeviceView = this;
        scanDeviceView.context = context;
        scanDeviceView.animQueue = new ArrayList();
    }

    public ScanDeviceView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setMeasureAllChildren(true);
        ScanDeviceView scanDeviceView = this;
        scanDeviceView.context = context;
        scanDeviceView.animQueue = new ArrayList();
    }

    private void setViewLayoutArea(int center_x, int center_y, int minOfWidthAndHeight)
    {
        // Example: centre (540, 900), radius 500 and the entry (0.0524, 0.6) give x = 540 + 299
        // and y = 900 + 15, each product truncated toward zero.
        double radius = minOfWidthAndHeight;
        for (int i = 0; i < slotPoints.length; i++)
        {
            slotPoints[i].x = center_x + (int) (radius * Math.cos(polarPoints[i].x) * polarPoints[i].y);
            slotPoints[i].y = center_y + (int) (radius * Math.sin(polarPoints[i].x) * polarPoints[i].y);
        }
    }

    public List getDevices()
    {
        return devices;
    }

    public int getVisibleDeviceCnt()
    {
        return visibleDevices.size();
    }

    @Override
    public void onClick(View v)
    {
        // The tag is a DeviceInfo for a device slot or the centre view itself; itemListener must
        // be a ScanItemClickHandler for the cast to work.
        if (itemListener != null)
        {
            ((ScanItemClickHandler) itemListener).onItemClick(this, v, v.getTag());
        }
    }

    @Override
    public void onFinishInflate()
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        FrameLayout slotContainer = findViewById(2131165687);
        // Five device slots start invisible (4 is INVISIBLE) and are also kept in slotViews so
        // updateDevices can walk them in order.
        for (int i = 0; i < 5; i++)
        {
            View slotView = inflater.inflate(2131361985, this, false);
            slotView.setVisibility(4);
            slotContainer.addView(slotView);
            slotViews.add(slotView);
        }
        // The centre entry uses the same layout with a fixed image and text, but it is not in
        // slotViews, so only the list-size check in updateDevices shows or hides it.
        centerView = inflater.inflate(2131361985, this, false);
        slotContainer.addView(centerView);
        ViewUtils.setImage((ImageView) centerView.findViewById(2131165474), 2131100108);
        ((TextView) centerView.findViewById(2131165547)).setText(2131558615);
        centerView.setVisibility(4);
        super.onFinishInflate();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        // Local coordinates; the +1 rounds halves up, so width 1081 gives 541.
        int center_x = (getWidth() + 1) / 2;
        int center_y = (getHeight() + 1) / 2;
        // Half of the smaller measured side becomes the radius, so every slot point lies within
        // the view for fractions up to 1.
        int minLength = Math.min(getMeasuredWidth() / 2, getMeasuredHeight() / 2);
        setViewLayoutArea(center_x, center_y, minLength);
        int[] rootLoc = new int[2];
        int[] internalLoc = new int[2];
        for (int i = 0; i < getChildCount(); i++)
        {
            View child = getChildAt(i);
            View avatarView = child.findViewById(2131165474);
            child.getLocationInWindow(rootLoc);
            avatarView.getLocationInWindow(internalLoc);
            // Place the child so that its avatar is centered on the slot point
            int childLeft = slotPoints[i].x - (avatarView.getMeasuredWidth() / 2 + (internalLoc[0] - rootLoc[0]));
            // Example: slot x 600 and a 100 px wide avatar 20 px from the child's left edge give
            // childLeft = 600 - (50 + 20) = 530.
            int childTop = slotPoints[i].y - (avatarView.getMeasuredHeight() / 2 + (internalLoc[1] - rootLoc[1]));
            int childWidth = child.getMeasuredWidth();
            int childRight = childLeft + childWidth;
            int childHeight = child.getMeasuredHeight();
            int childBottom = childTop + childHeight;
            child.measure(childWidth, childHeight);
            child.layout(childLeft, childTop, childRight, childBottom);
        }
    }

    public void playNext()
    {
        // An empty queue ends the sequence and clears the counter that blocks updateDevices.
        if (animQueue.size() <= 0)
        {
            pendingAnimations = 0;
            return;
        }
        // The task about to run is still counted as pending.
        pendingAnimations = animQueue.size();
        SlotTask task = (SlotTask) animQueue.remove(0);
        View slotView = task.view;

        if (task.show)
        {
            Object slotData = slotView.getTag();
            if (slotData instanceof DeviceInfo)
            {
                DeviceInfo deviceInfo = (DeviceInfo) slotData;
                ((TextView) slotView.findViewById(2131165547)).setText(deviceInfo.name);
                AvatarLoader.loadAvatar(context, deviceInfo, (ImageView) slotView.findViewById(2131165474));
                slotView.setVisibility(0);
                fadeIn(slotView);
            }
            else if (slotData instanceof View)
            {
                fadeIn(slotView);
            }
            slotView.setOnClickListener(this);
        }
        else
        {
            // While the whole view is not visible the fade is skipped: the slot is hidden at once
            // and the task counted as done.
            if (getVisibility() != VISIBLE)
            {
                slotView.setVisibility(INVISIBLE);
                pendingAnimations--;
            }
            else
            {
                // 2 is LAYER_TYPE_HARDWARE, used while the alpha fades; FadeOutListener receives
                // this view and the slot.
                slotView.setLayerType(2, null);
                ObjectAnimator fadeOut = ObjectAnimator.ofPropertyValuesHolder(slotView,
                        PropertyValuesHolder.ofFloat("alpha", 1.0F, 0.0F))
                        .setDuration(400L);
                fadeOut.setInterpolator(new LinearInterpolator());
                fadeOut.addListener(new FadeOutListener(this, slotView));
                fadeOut.start();
            }
        }
        // A tick is posted 400 ms later, the length of one fade, for every dequeued task, whether
        // it shows or hides.
        ThreadUtils.postDelayed(new ScanTickRunnable(this), 400L);
    }

    public final void fadeIn(View slotView)
    {
        slotView.setVisibility(0);
        slotView.setLayerType(2, null);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(slotView,
                PropertyValuesHolder.ofFloat("alpha", 0.0F, 1.0F)).setDuration(400L);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new FadeInListener(this, slotView));
        animator.start();
    }

    public void setOnItemClickListener(OnScanItemClickListener itemClickListener)
    {
        itemListener = itemClickListener;
    }

    public void updateDevices(List newList, String toExclude)
    {
        // A new list is dropped, not queued, while an earlier sequence is still counted as
        // pending.
        if (pendingAnimations > 0)
            return;
        devices.clear();
        devices.addAll(newList);
        animQueue.clear();
        // candidates ends up holding only devices with no visible match on id, name and type;
        // these fill free slots in list order.
        List candidates = new ArrayList(newList);
        List act = visibleDevices;
        if (act != null)
        {
            // Drop devices that are already shown
            List similar = new ArrayList();
            for (Object obj1 : candidates)
                for (Object obj2 : act)
                    if (TextUtils.equals(((DeviceInfo) obj1).id, ((DeviceInfo) obj2).id) &&
                            TextUtils.equals(((DeviceInfo) obj1).name, ((DeviceInfo) obj2).name) &&
                            ((DeviceInfo) obj1).type == ((DeviceInfo) obj2).type) {
                        similar.add(obj1);
                        break;
                    }
            candidates.removeAll(similar);
        }
        int index = 0;
        for (int i = 0; i < slotViews.size(); i++)
        {
            View slotView = (View) slotViews.get(i);
            DeviceInfo slotInfo = (DeviceInfo) slotView.getTag();
            if (slotInfo != null)
            {
                boolean remove = true;
                // A slot keeps its place when its device is still listed and the slot is visible;
                // the new object replaces the tag, and a wifi channel is kept when the new entry
                // reports bt.
                for (DeviceInfo candidate : (List<DeviceInfo>) newList)
                    if (TextUtils.equals(slotInfo.id, candidate.id) && TextUtils.equals(candidate.name, slotInfo.name) && candidate.type == slotInfo.type)
                    {
                        if (slotView.getVisibility() == 0)
                        {
                            if ("wifi".equals(slotInfo.channel) && "bt".equals(candidate.channel))
                                candidate.channel = "wifi";
                            slotView.setTag(candidate);
                            visibleDevices.remove(slotInfo);
                            visibleDevices.add(candidate);
                            remove = false;
                            break;
                        }
                    }
                // A visible slot keeps its device while it is still listed or belongs to another channel
                if (slotView.getVisibility() == 0 && (!remove || !TextUtils.isEmpty(toExclude) && !TextUtils.equals(toExclude, slotInfo.channel)))
                    continue;
                // A slot whose device is gone is cleared and queued to fade out; it can take a
                // candidate just below, so its hide task sits before its show task.
                visibleDevices.remove(slotInfo);
                slotView.setTag(null);
                animQueue.add(new SlotTask(slotView, false));
            }
            // Empty slots and slots freed just above take the next unshown candidate; kept slots
            // never get here because of the continue.
            if (index < candidates.size())
            {
                DeviceInfo newInfo = (DeviceInfo) candidates.get(index);
                visibleDevices.add(newInfo);
                slotView.setTag(newInfo);
                animQueue.add(new SlotTask(slotView, true));
                index++;
            }
        }
        // Example: seven devices with five slots show the centre entry; its tag is set to itself,
        // so a later call with many devices queues no second show.
        if (newList.size() > slotViews.size())
        {
            if (centerView.getTag() == null)
            {
                centerView.setTag(centerView);
                animQueue.add(new SlotTask(centerView, true));
            }
        }
        else if (centerView.getTag() != null)
        {
            centerView.setTag(null);
            animQueue.add(new SlotTask(centerView, false));
        }
        // Starts the queue at once; tasks run in the order they were added.
        playNext();
    }

}
