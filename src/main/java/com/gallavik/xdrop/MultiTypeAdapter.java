/*
 * One ListView adapter for three kinds of list, chosen by kind: 0 shows history file entries, 1
 * history peers, and every other kind setting items with switches and category headers. The
 * constructor picks the click listener for the kind and, for kind 2 only, stores a checked-change
 * listener in helper; getView attaches these to rows. Each getView branch reuses a recycled view
 * through a holder kept in its tag, then rebinds it from items.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallavik.xdrop.widget.CapButton;

import java.util.List;

@SuppressWarnings("rawtypes")
public final class MultiTypeAdapter extends BaseAdapter {
    public final int kind;
	
	public List items;
    public final View.OnClickListener clickListener;
    public final Context context;
	public Object helper;

    public MultiTypeAdapter(Context context, int kind) {
    	this.kind = kind;
    	// Kind 0 falls to the default case and gets ClickDispatcher(4), and kind 1 gets
    	// ClickDispatcher(6). Only kind 2 creates the SettingClickListener and
    	// CheckedChangeListener that the settings rows cast to, so helper stays null for every
    	// other kind.
    	switch (kind) {
	    	case 1 : {
	    		
	    		clickListener = new ClickDispatcher(6, this);
	    		this.context = context;
	    	} break;
	    	
	    	case 2 : {
	    		

	    		helper = new CheckedChangeListener();
	    		
	    		clickListener = new SettingClickListener();
	    		this.context = context;
	    	} break;
	    		
	    	default : {
	    		
	    		clickListener = new ClickDispatcher(4, this);
	    		this.context = context;
	    	} break;
    	}
    }

    @Override
    public final int getCount() {
    	// Every branch counts a null list as empty, so the list asks for no rows before items is
    	// set.
    	switch (kind) {
			case 0 : {
				return items == null ? 0 : items.size();
			}
			case 1 : {
				return items == null ? 0 : items.size();
			}
			default : {
				return items == null ? 0 : items.size();
			}
    	}
    }

    @Override
    public final Object getItem(int pos) {
    	switch (kind) {
			case 0 : {
		        return pos > this.items.size() ? null : items.get(pos);
			}
	    	case 1 : {
				return pos > this.items.size() ? null : items.get(pos);
			}
    	
			default : {
		        return items != null && pos < items.size() ? items.get(pos):null;
			}
		
    	}
    }

    @Override
    public final long getItemId(int pos) {
    	switch (kind) {
			case 0 : {
		        return pos;
			}
	    	case 1 : {
		        return pos;
			}
    	
			default : {
		        // Settings rows use the item's own id, or 0 when out of range; the other kinds use
		        // the position as the id.
		        return items != null && pos < items.size() ? ((SettingItem) items.get(pos)).id:0;
			}
		
    	}
    }

    @Override
    public final View getView(int position, View view, ViewGroup group) {
        final View.OnClickListener listener = this.clickListener;
        final Context context = this.context;
        switch (kind) {
			case 0 : {	
		        final HistoryFileEntry entry = (HistoryFileEntry) items.get(position);
		
		        HistoryFileEntryHolder holder;
		        // findViewById runs only when a row is first inflated; a recycled view gives back
		        // its holder from the tag.
		        if (view == null) {
		        	view = View.inflate(context, R.layout.history_file_entry_item, null);
		        	holder = new HistoryFileEntryHolder();
		            holder.receivedView = view.findViewById(R.id.received_view);
		            holder.iconView = (ImageView) view.findViewById(R.id.icon);
		            holder.nameView = (TextView) view.findViewById(R.id.name);
		            holder.numberView = (TextView) view.findViewById(R.id.number);
		            view.setTag(holder);
		        } else {
		            holder = (HistoryFileEntryHolder) view.getTag();
		        }
		
		        holder.entry = entry;
		        // The listener cast holds because the constructor gives kinds 0 and 1 a
		        // ClickDispatcher.
		        holder.receivedView.setOnClickListener((ClickDispatcher) listener);
		        AppUtils.setImageResourceSafe(holder.iconView, entry.icon);
		        holder.nameView.setText(entry.name);
		        holder.numberView.setText(context.getString(R.string.common_tips_count, entry.count));
		        return view;
			}

	    	case 1 : {
		        HistoryUserHolder holder;
		        if (view == null) {
		        	view = View.inflate(context, R.layout.history_common_child_item, null);
		        	holder = new HistoryUserHolder();
		            holder.userView = view.findViewById(R.id.user_view);
		            holder.userIcon = (ImageView) view.findViewById(R.id.user_icon);
		            holder.userName = (TextView) view.findViewById(R.id.user_name);
		            holder.userTime = (TextView) view.findViewById(R.id.user_time);
		            view.findViewById(R.id.line);
		            view.setTag(holder);
		        } else {
		            holder = (HistoryUserHolder) view.getTag();
		        }
		
		        // Peer rows are bound only when position is inside items; otherwise the view is
		        // returned with whatever it last showed.
		        if (position < items.size()) {
		            final PeerInfo2 peer = (PeerInfo2) items.get(position);
		            holder.peer = peer;
		            holder.userView.setOnClickListener((ClickDispatcher) listener);
		            holder.userName.setText(peer.name);
		            // A time of 0 hides the label with INVISIBLE rather than GONE, so it keeps its
		            // space in the row.
		            if (peer.time == 0) {
		                holder.userTime.setVisibility(View.INVISIBLE);
		            } else {
		                holder.userTime.setVisibility(View.VISIBLE);
		                holder.userTime.setText(
								context.getString(R.string.history_contact_item_time,
								AppUtils.formatRelativeDate(context, peer.time)));
		            }
		            AvatarImageLoader.loadAvatarOrDefault(context, peer, holder.userIcon);
		        }
		        return view;
			}
	                    
	                    
	    	default : {
		        SettingItemHolder helper;
		        // Listeners are attached once, at inflation. The same holder is tagged on the row,
		        // the clickable item and the switch, and holder.item is updated on every bind, so
		        // all three lead to the currently bound SettingItem.
		        if (view == null) {
		            helper = new SettingItemHolder();
		            view = LayoutInflater.from(context).inflate(R.layout.setting_user_items, group, false);
		            helper.titleView = (TextView) view.findViewById(R.id.setting_item_title);
		            helper.messageView = (TextView) view.findViewById(R.id.setting_item_msg);
		            helper.tipView = (ImageView) view.findViewById(R.id.setting_item_tip);
		            helper.slipButton = (CapButton) view.findViewById(R.id.settings_item_slip_button);
		            helper.categoryView = (TextView) view.findViewById(R.id.setting_category);
		            helper.arrowView = (ImageView) view.findViewById(R.id.setting_item_arrow);
		            view.setTag(helper);
		            view.findViewById(R.id.setting_item).setTag(helper);
		            helper.slipButton.setTag(helper);
		            view.findViewById(R.id.setting_item).setOnClickListener((SettingClickListener) listener);
		            helper.slipButton.setOnCheckedChangeListener((CheckedChangeListener) this.helper);
		        } else {
		            helper = (SettingItemHolder) view.getTag();
		        }
		
		        if (position < items.size()) {
		            final SettingItem settingItem = (SettingItem) items.get(position);
		            helper.item = settingItem;
		            // 0 and 8 are the values of View.VISIBLE and View.GONE.
		            int tipVisibility = settingItem.showTip ? 0 : 8;
		            helper.tipView.setVisibility(tipVisibility);
		            helper.titleView.setText(settingItem.title);
		            helper.messageView.setText(settingItem.message);
		            // Switchable items show the switch and hide the arrow, and other items the
		            // reverse. The switch is set to the item's checked state without animation.
		            if (settingItem.switchable) {
		                helper.slipButton.setVisibility(View.VISIBLE);
		                helper.arrowView.setVisibility(View.GONE);
		                helper.slipButton.setCheckedImmediately(settingItem.checked);
		            } else {
		                helper.arrowView.setVisibility(View.VISIBLE);
		                helper.slipButton.setVisibility(View.GONE);
		            }
		
		            final TextView categoryView = helper.categoryView;
		            final int category = settingItem.category;
		
		            // The category header is shown only where the category changes
		            if (position == 0) {
		                categoryView.setVisibility(View.VISIBLE);
		                categoryView.setText(category);
		            } else {
		                // Example: with categories A, A, B, headers show at rows 0 and 2 only.
		                // category is a string resource id, which is why setText takes it
		                // directly.
		                final int prevCategory =
		                        		((SettingItem) items.get(position - 1)).category;
		                if (category != prevCategory) {
		                    categoryView.setVisibility(View.VISIBLE);
		                    categoryView.setText(category);
		                } else {
		                    categoryView.setVisibility(View.GONE);
		                }
		            }
		        }
		
		        return view;
			}
    	
		
    	}
        
    }
}
