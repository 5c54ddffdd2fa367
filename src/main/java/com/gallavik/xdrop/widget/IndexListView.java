/*
 * A ListView with two overlays: a pinned section header drawn over the top rows and a section
 * index bar along the right edge backed by a FastScroller. On each layout, updatePinnedHeader
 * compares the sections of the first visible item and the next one to hide the header, pin it at
 * the top, or push it up, and dispatchDraw draws it after the list's children. onSizeChanged sets
 * the index bar geometry, draw paints it, and onTouchEvent maps a touch's y position to a section
 * and jumps the list there while dragging. The adapter must implement PinnedHeaderAdapter, and the
 * header code further casts it to MusicSectionAdapter.
 */
package com.gallavik.xdrop.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.gallavik.xdrop.ErrorReporter;
import com.gallavik.xdrop.FastScroller;
import com.gallavik.xdrop.IndexGestureListener;
import com.gallavik.xdrop.ListAdapter2;
import com.gallavik.xdrop.MusicItem;
import com.gallavik.xdrop.MusicSectionAdapter;
import com.gallavik.xdrop.PinnedHeaderAdapter;

public class IndexListView extends android.widget.ListView {
	/**
	 * While this view is visible and the list is at position 0, both the pinned header and the
	 * index bar are hidden.
	 */
	public View listHeaderView;
	public View pinnedHeaderView;
	/**
	 * Measured size cached in onMeasure and reused for every layout of the pinned header.
	 */
	public int pinnedHeaderWidth;
	public int pinnedHeaderHeight;
	/**
	 * Read by dispatchDraw to decide whether to draw the pinned header.
	 */
	public boolean pinnedHeaderShown;

	public PinnedHeaderAdapter sectionAdapter;

	/**
	 * Set by setFastScrollEnabled and returned by isFastScrollEnabled in place of ListView's own
	 * flag.
	 */
	public boolean fastScrollEnabled = false;
	public FastScroller indexBar;
	/**
	 * Created on the first touch event.
	 */
	public GestureDetector gestureDetector;

	public final void updatePinnedHeader(int firstVisibleItem) {
		if (pinnedHeaderView == null) return;

		// 0: 隐藏, 1: 固定显示, 2: 被下一分组顶起
		final int state;
		// 列表头部可见时隐藏PinnedHeader（避免遮挡）
		if (firstVisibleItem == 0 && listHeaderView != null && listHeaderView.getVisibility() == View.VISIBLE) {
			state = 0;
		} else {
			// firstVisibleItem is used directly as an index into the adapter's items.
			final ListAdapter2 adapter = (MusicSectionAdapter) sectionAdapter;
			if (firstVisibleItem < 0 || adapter.items.isEmpty()) {
				state = 0;
			} else if (firstVisibleItem + 1 < adapter.items.size()) {
				MusicItem current = (MusicItem) adapter.items.get(firstVisibleItem);
				MusicItem next = (MusicItem) adapter.items.get(firstVisibleItem + 1);
				// If the next item is in the same section, the header stays fixed; if the section
				// changes, the next section's first row is arriving and the header is pushed up.
				state = current.getSection().equals(next.getSection()) ? 1 : 2;
			} else {
				// The last item has no successor, so the header is simply pinned.
				state = 1;
			}
		}
		switch (state) {
		case 0:
			pinnedHeaderShown = false;
			break;
		case 1:
			((MusicSectionAdapter) sectionAdapter).bindHeader(pinnedHeaderView, firstVisibleItem);
			// The header is laid out again only when it has moved.
			if (pinnedHeaderView.getTop() != 0) {
				pinnedHeaderView.layout(0, 0, pinnedHeaderWidth, pinnedHeaderHeight);
			}
			pinnedHeaderShown = true;
			break;
		case 2:
			View firstView = getChildAt(0);
			// With no child row to measure against, the header falls back to the pinned position.
			if (firstView == null) {
				if (pinnedHeaderView.getTop() != 0) {
					pinnedHeaderView.layout(0, 0, pinnedHeaderWidth, pinnedHeaderHeight);
				}
				pinnedHeaderShown = true;
			} else {
				int bottom = firstView.getBottom();
				int pHeight = pinnedHeaderView.getHeight();
				int y;
				// Once the first row's bottom rises above the header height, the header shifts up
				// by the difference. A 40 px header with the row bottom at 25 gives y = -15, so
				// the header spans -15 to 25.
				if (bottom < pHeight) {
					y = (bottom - pHeight);
					int alpha = (pHeight + y) * 255 / pHeight;
				} else {
					y = 0;
				}
				((MusicSectionAdapter) sectionAdapter).bindHeader(pinnedHeaderView, firstVisibleItem);
				if (pinnedHeaderView.getTop() != y) {
					pinnedHeaderView.layout(0, y, pinnedHeaderWidth, pinnedHeaderHeight + y);
				}
				pinnedHeaderShown = true;
			}
			break;
		}
	}

	@Override
	public final void dispatchDraw(Canvas canvas) {
		try {
			// The header is drawn after the children so it covers them; any throwable raised while
			// drawing is reported instead of propagating.
			super.dispatchDraw(canvas);
			if (pinnedHeaderView != null && pinnedHeaderShown) {
				drawChild(canvas, pinnedHeaderView, getDrawingTime());
			}
		} catch (Throwable e) {
			ErrorReporter.report(getContext(), e);
		}
	}

	@Override
	public final void draw(Canvas canvas) {
		// super.draw has already drawn the list and its children, so the index bar ends up on top
		// of everything.
		super.draw(canvas);
		if (getFirstVisiblePosition() == 0 && listHeaderView != null
				&& listHeaderView.getVisibility() == View.VISIBLE) {
			return;
		}
		// A FastScroller state of 0 draws no index bar.
		if (indexBar != null && indexBar.state != 0)
			drawIndexBar(canvas);
	}

	private void drawIndexBar(Canvas canvas) {
		final FastScroller indexBar = this.indexBar;

		// [A] draw background for track color
		{
			final Paint backgroundPaint = new Paint();
			backgroundPaint.setColor(Color.BLACK);
			backgroundPaint.setAlpha((int)(indexBar.fadeAlpha * 0.0f));
			backgroundPaint.setAntiAlias(true);
			canvas.drawRoundRect(indexBar.trackRect, 5 * indexBar.density, 5 * indexBar.density, backgroundPaint);
		}

		// [B] draw sections
		if (indexBar.sections != null && indexBar.sections.length > 0) {
			final float density = indexBar.density;
			final float scaledDensity = indexBar.scaledDensity;

			// While a section is being dragged to, its letter is drawn large inside a dark
			// translucent rounded box.
			if (indexBar.pendingSection >= 0) {
				final Paint outerPaint = new Paint();
				outerPaint.setColor(Color.BLACK);
				outerPaint.setAlpha(96);
				outerPaint.setAntiAlias(true);
				outerPaint.setShadowLayer(3, 0, 0, Color.argb(64, 0, 0, 0));

				final Paint innerPaint = new Paint();
				innerPaint.setColor(Color.WHITE);
				innerPaint.setAntiAlias(true);
				innerPaint.setTextSize(50 * scaledDensity);

				final float sectionWidth = innerPaint.measureText(indexBar.sections[indexBar.pendingSection]);
				final float maxTextWidth = sectionWidth;
				final float textHeight = innerPaint.descent() - innerPaint.ascent();
				final float padding = indexBar.hitSlop;
				final float outerSize = textHeight + padding * 2;
				// lastPosition and thumbPosition hold the view width and height from
				// onSizeChanged, so the box is centred in the view. A 1080x1920 view with a 100 px
				// box puts it at 490, 910.
				final float positionX = (indexBar.lastPosition - outerSize) / 2;
				final float positionY = (indexBar.thumbPosition - outerSize) / 2;
				final RectF outerRect = new RectF(positionX, positionY, positionX + outerSize, positionY + outerSize);
				canvas.drawRoundRect(outerRect, 5 * density, 5 * density, outerPaint);
				// The text is centred horizontally in the box, with its top one padding below the
				// box top.
				canvas.drawText(indexBar.sections[indexBar.pendingSection],
						outerRect.left + ((outerSize - maxTextWidth) / 2) - 1,
						outerRect.top + padding - innerPaint.ascent() + 1, innerPaint);
			}

			final Paint alphabetPaint = new Paint();
			alphabetPaint.setColor(Color.BLACK);
			alphabetPaint.setAlpha((int)(indexBar.fadeAlpha * 190));
			alphabetPaint.setAntiAlias(true);
			alphabetPaint.setTextSize(9 * scaledDensity);

			// The track height, minus padding at both ends, is split into equal cells, one per
			// section, with each letter vertically centred in its cell. Twenty-six sections in 520
			// px give 20 px cells.
			float trackHeight = indexBar.trackRect.height() - (indexBar.trackPadding * 2);
			float cellHeight = trackHeight / indexBar.sections.length;
			float textHeight = (alphabetPaint.descent() - alphabetPaint.ascent());
			float textPadding = (cellHeight - textHeight) / 2;

			for (int i = 0; i < indexBar.sections.length; i++) {
				float sectionWidth = alphabetPaint.measureText(indexBar.sections[i]);
				// Each letter sits three quarters of the free width in from the track's left edge.
				float letterX = (indexBar.thumbSize - sectionWidth) * 3 / 4;
				float letterY = indexBar.trackRect.top + indexBar.trackPadding + (i * cellHeight) + textPadding;
				canvas.drawText(indexBar.sections[i], indexBar.trackRect.left + letterX, letterY - alphabetPaint.ascent(), alphabetPaint);
			}
		}
	}

	@Override
	public final int getPositionForView(View view) {
		// Exceptions from ListView are reported, and -1 is returned, the same value ListView uses
		// for an invalid position.
		try {
			return super.getPositionForView(view);
		} catch (Exception e) {
			ErrorReporter.report(getContext(), e);
		}
		return -1;
	}

	@Override
	public final boolean isFastScrollEnabled() {
		return fastScrollEnabled;
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		// Masking drops the pointer index bits so multi-touch actions compare correctly.
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			return super.onInterceptTouchEvent(event);
		} else if (indexBar != null && indexBar.isTouchOnTrack(event.getX(), event.getY()) && indexBar.state != 0) {
			return true;
		} else {
			return super.onInterceptTouchEvent(event);
		}
	}

	@Override
	public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (pinnedHeaderView != null) {
			// Resets the header to the top, then lets updatePinnedHeader move or hide it for the
			// current first position.
			pinnedHeaderView.layout(0, 0, pinnedHeaderWidth, pinnedHeaderHeight);
			updatePinnedHeader(getFirstVisiblePosition());
		}
	}

	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (pinnedHeaderView != null) {
			measureChild(pinnedHeaderView, widthMeasureSpec, heightMeasureSpec);
			// The header's size is cached here for onLayout and updatePinnedHeader.
			pinnedHeaderWidth = pinnedHeaderView.getMeasuredWidth();
			pinnedHeaderHeight = pinnedHeaderView.getMeasuredHeight();
		}
	}

	@Override
	public final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (indexBar != null) {
			// The track is thumbSize wide, inset trackPadding from the right and top, and ends 10
			// dp above the bottom; at density 2 that bottom is h - 20.
			indexBar.lastPosition = w;
			indexBar.thumbPosition = h;
			indexBar.trackRect = new RectF(
					w - indexBar.trackPadding - indexBar.thumbSize,
					indexBar.trackPadding,
					w - indexBar.trackPadding,
					h - indexBar.density * 10);
		}
	}

	@Override
	public final boolean onTouchEvent(MotionEvent ev) {
		if (fastScrollEnabled) {
			final FastScroller indexBar = this.indexBar;
			if (indexBar != null) {
				int action = ev.getAction();
				ListView listView = indexBar.listView;
				if (action == MotionEvent.ACTION_DOWN) {
					// A down event on the visible track starts a drag. The section under the
					// finger becomes pendingSection, and the list jumps to that section's first
					// position through the SectionIndexer.
					if (indexBar.state != 0 && indexBar.isTouchOnTrack(ev.getX(), ev.getY())) {
						indexBar.setState(2);
						indexBar.dragging = true;
						int section = indexBar.pendingSection = indexBar.getSectionForPosition(ev.getY());
						listView.setSelection(indexBar.sectionIndexer.getPositionForSection(section));
						return true;
					}
				} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					// Ending a drag clears pendingSection, which removes the preview box; state 2
					// then moves to state 3.
					if (indexBar.dragging) {
						indexBar.dragging = false;
						indexBar.pendingSection = -1;
					}
					if (indexBar.state == 2) {
						indexBar.setState(3);
					}
				} else if (action == MotionEvent.ACTION_MOVE && indexBar.dragging) {
					if (indexBar.isTouchOnTrack(ev.getX(), ev.getY())) {
						int section = indexBar.pendingSection = indexBar.getSectionForPosition(ev.getY());
						listView.setSelection(indexBar.sectionIndexer.getPositionForSection(section));
					}
					// Moves during a drag are consumed even off the track so the list does not
					// scroll; only moves on the track change the section.
					return true;
				}
			}
		}
		if (gestureDetector == null) {
			gestureDetector = new GestureDetector(getContext(), new IndexGestureListener(0, this));
		}
		gestureDetector.onTouchEvent(ev);
		// Every event not consumed above still reaches the gesture detector and ListView.
		return super.onTouchEvent(ev);
	}

	@Override
	public final void setFastScrollEnabled(boolean enabled) {
		fastScrollEnabled = enabled;
		if (enabled) {
			if (indexBar == null) {
				indexBar = new FastScroller(getContext(), this);
			}
		} else {
			if (indexBar != null) {
				// A scroller in state 2 is moved to state 3 before it is dropped.
				if (indexBar.state == 2)
					indexBar.setState(3);
				indexBar = null;
			}
		}
	}

	public void setListHeaderView(View view) {
		listHeaderView = view;
	}

	public void setPinnedHeaderView(View view) {
		pinnedHeaderView = view;
		if (pinnedHeaderView != null) {
			// A pinned header turns off the fading edge, and requestLayout measures and places the
			// new header.
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// A non-null adapter that does not implement PinnedHeaderAdapter throws ClassCastException
		// here.
		sectionAdapter = (PinnedHeaderAdapter) adapter;
		// Sections are loaded only if the index bar already exists, so fast scroll must be enabled
		// before the adapter is set; getSections must return a String array.
		if (indexBar != null && adapter instanceof SectionIndexer) {
			indexBar.sectionIndexer = (SectionIndexer) adapter;
			indexBar.sections = (String[]) indexBar.sectionIndexer.getSections();
		}
	}

	public IndexListView(Context context) {
		// Fast scroll stays off until setFastScrollEnabled is called.
		super(context);
	}

	public IndexListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Reads android:fastScrollEnabled by its namespace and applies it through
		// setFastScrollEnabled, which creates the FastScroller.
		fastScrollEnabled = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android",
				"fastScrollEnabled", false);
		setFastScrollEnabled(fastScrollEnabled);
	}

	public IndexListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		fastScrollEnabled = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android",
				"fastScrollEnabled", false);
		setFastScrollEnabled(fastScrollEnabled);
	}
}
