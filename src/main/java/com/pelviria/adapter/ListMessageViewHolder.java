/*
 * Holds the views of one chat row and builds its long-press context menu. The constructor looks up
 * the shared views, then only the content text for text rows, or the photo and upload ring for
 * photo rows, and registers that view as the context-menu source. Fields for the other kind of row
 * stay null, which the adapter checks before use.
 */
package com.pelviria.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.pelviria.MekaApplication;
import com.pelviria.R;
import com.pelviria.value.MessageItemViewType;

public class ListMessageViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener{
    TextView tvTime;
    TextView tvLabel;
    ImageView ivStatus;
    ImageView ivAvatar;
    TextView tvContent;
    ImageView ivPhoto;
    DonutProgress progressbarUpload;
    RelativeLayout layoutMultimedia;
    LinearLayout layoutContent;

    public ListMessageViewHolder(View itemView, int type) {
        super(itemView);
        // findViewById returns null when the layout lacks the id, so any of these four can be
        // null; the adapter null-checks the avatar and the status icon.
        tvTime = (TextView) itemView.findViewById(R.id.tvTime);
        tvLabel = (TextView)itemView.findViewById(R.id.tvDateTime);
        ivStatus = (ImageView)itemView.findViewById(R.id.ivMessageStatus);
        ivAvatar = (ImageView)itemView.findViewById(R.id.ivAvatar);
        if(type == MessageItemViewType.IncomingText.ordinal() || type == MessageItemViewType.OutgoingText.ordinal()){
            tvContent = (TextView)itemView.findViewById(R.id.tvContent);
            tvContent.setOnCreateContextMenuListener(this);
        }else{
            if(type == MessageItemViewType.IncomingPhoto.ordinal() || type == MessageItemViewType.OutgoingPhoto.ordinal()){
                ivPhoto = (ImageView) itemView.findViewById(R.id.ivPhoto);
                progressbarUpload = (DonutProgress)itemView.findViewById(R.id.progressbarUpload);
                ivPhoto.setOnCreateContextMenuListener(this);
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // getItemViewType returns the type the holder was last bound with. Text rows get Copy at
        // order 0, photo rows get View photo at order 1, and Delete goes on every menu with order
        // 10, so it sorts last.
        int type = getItemViewType();
        if(type == MessageItemViewType.IncomingText.ordinal() || type == MessageItemViewType.OutgoingText.ordinal()) {
            menu.add(0, R.id.menu_copy, 0, MekaApplication.getContext().getString(R.string.copy));
        } else if(type == MessageItemViewType.IncomingPhoto.ordinal() || type == MessageItemViewType.OutgoingPhoto.ordinal()) {
            menu.add(0, R.id.menu_view_photo, 1, MekaApplication.getContext().getString(R.string.view_photo));
        }
        menu.add(0, R.id.menu_delete, 10, MekaApplication.getContext().getString(R.string.delete));
    }
}
