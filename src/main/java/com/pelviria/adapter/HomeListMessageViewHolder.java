/*
 * Caches a conversation row's views so getView skips repeated findViewById lookups.
 */
package com.pelviria.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public class HomeListMessageViewHolder {
	TextView tvName, tvContent, tvTime;
	ImageView ivAvatar, ivStatus;
}
