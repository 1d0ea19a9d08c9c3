/*
 * Supplies an AbsListView with one ImageView per avatar drawable id, taken from AvatarManager at
 * construction, and puts a border on the player's current avatar. The selected position and the
 * list of bordered views are static, so every instance and any outside code share them through the
 * static accessors. Each constructor empties that list, and getView adds to it as the chosen cell
 * is bound.
 */
package com.galrelio.multiplayer.dialogs.avatar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galrelio.avatar.AvatarManager;
import com.galrelio.tranca.R;

import java.util.ArrayList;
import java.util.List;

public class AvatarImageAdapter extends BaseAdapter {

    private static List<View> playerAvatar = new ArrayList<View>();
    /**
     * -1 matches no position, so no cell gets the border until a position is set.
     */
    private static int playerAvatarPos = -1;
    /**
     * Cell width and height in pixels; size_padding is also in pixels, applied on all four sides.
     */
    private int size = 85;
    private int size_padding = 8;
    private Context mContext;

    private Integer[] localAvatarIdArray;

    public AvatarImageAdapter(Context c) {
        AvatarImageAdapter.playerAvatar.clear();
        mContext = c;
        localAvatarIdArray = AvatarManager.INSTANCE.getLocalAvatarIdArray();
    }

    public AvatarImageAdapter(Context c, int png_size, int size_padding) {
        AvatarImageAdapter.playerAvatar.clear();
        mContext = c;
        size = png_size;
        this.size_padding = size_padding;
        localAvatarIdArray = AvatarManager.INSTANCE.getLocalAvatarIdArray();
    }

    public int getCount() {
        return localAvatarIdArray.length;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            imageView = new ImageView(mContext);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setPadding(size_padding, size_padding, size_padding, size_padding);
        } else {
            imageView = (ImageView) convertView;
        }
        imageView.setImageResource(localAvatarIdArray[position]);

        // Only the player's current avatar gets a border
        if(AvatarImageAdapter.playerAvatarPos != position) {
            imageView.setBackgroundDrawable(null);
        } else {
            imageView.setBackgroundResource(R.drawable.image_border);
            AvatarImageAdapter.playerAvatar.add(imageView);
        }

        return imageView;
    }
    
    public static final List<View> getPlayerAvatar() {
		return playerAvatar;
	}

	public static final void setPlayerAvatar(List<View> playerAvatar) {
		AvatarImageAdapter.playerAvatar = playerAvatar;
	}

	public static final int getPlayerAvatarPos() {
		return playerAvatarPos;
	}

	public static final void setPlayerAvatarPos(int playerAvatarPos) {
		AvatarImageAdapter.playerAvatarPos = playerAvatarPos;
	}
}
