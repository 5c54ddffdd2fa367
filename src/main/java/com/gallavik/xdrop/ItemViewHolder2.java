/*
 * The constructor finds the name, icon and type views in the given item view once. data stays null
 * until a caller assigns the PeerInfo2 that the item shows.
 */
package com.gallavik.xdrop;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 保存已初始化视图的值
 */
public final class ItemViewHolder2 {

	/**
	 * 对应的数据
	 */
	public PeerInfo2 data;

    public final TextView nameView;

    public final ImageView iconView;

	public final ImageView typeView;

	public ItemViewHolder2(View p) {
		nameView = (TextView) p.findViewById(R.id.name);
		iconView = (ImageView) p.findViewById(R.id.icon);
		typeView = (ImageView) p.findViewById(R.id.type);
	}
	
}
