/*
 * Binds chat message items to list rows. Each row is inflated from one message layout and filled
 * from the item's alignment, balloon background, nick, text and colours. The items list is the
 * list handed to ArrayAdapter, which appends to it on add(), so added messages are found by
 * position in getView.
 */
package com.galrelio.multiplayer.chat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrelio.tranca.R;

import java.util.List;

public class ChatAdapter extends ArrayAdapter<ChatMessageItem> {
	private Context context;
	private List<ChatMessageItem> items;
	
	public ChatAdapter(Context context, List<ChatMessageItem> items) {
		// The -1 layout id is never used for inflation, because getView is overridden and inflates
		// the chat item layout itself.
		super(context, -1, items);
		this.context = context;
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; setMessage then overwrites every field it touches, so
		// nothing from the row's previous message stays visible.
		if(convertView == null)
			convertView = View.inflate(context, R.layout.list_view_chat_message_item, null);
		
		setMessage(convertView, items.get(position));
		
		return convertView;
	}
	
	private void setMessage(View convertView, ChatMessageItem message) {
		LinearLayout messageItem = (LinearLayout) convertView.findViewById(R.id.linearLayoutChatMessageItem);
		LinearLayout baloon = (LinearLayout) convertView.findViewById(R.id.linearLayoutBaloon);
		
		TextView textViewNick = (TextView) convertView.findViewById(R.id.textViewMessageNick);
		TextView textViewMessage = (TextView) convertView.findViewById(R.id.textViewMessage);
		
		messageItem.setGravity(message.getBaloonGravity());
		baloon.setBackgroundResource(message.getBaloonBackground());
		
		textViewNick.setText(message.getNick());
		textViewNick.setTextColor(message.getNickColor());
		
		textViewMessage.setText(message.getMessage());
		textViewMessage.setTextColor(message.getMessageColor());

		// Visibility is set in both branches because a recycled row may have hidden the nick for
		// an earlier message. An empty nick is collapsed with GONE so it takes no space.
		if(message.getNick().isEmpty()) {
			textViewNick.setVisibility(View.GONE);
		} else {
			textViewNick.setVisibility(View.VISIBLE);
		}

	}
}
