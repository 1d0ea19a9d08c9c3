/*
 * Chat panel that shows the conversation list, sends typed messages to the server and slides
 * itself in and out. A send builds a players-message command from the local player's id and the
 * text, posts it through the server manager, then echoes the text as the user's own right-aligned
 * item. Other players' messages come in through the public addMessage as left-aligned items
 * coloured by side. openChat and hide start the show and hide animations, which share the isHide
 * flag and an optional callback run when an animation ends.
 */
package com.galrelio.multiplayer.chat;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lormeren.ui.smartlayout.SmartLayoutImageButton;
import com.galrelio.menu.MainMenu;
import com.galrelio.multiplayer.commands.model.PlayersMessageData;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.multiplayer.server.ServerManager;
import com.galrelio.tranca.R;
import com.galrelio.tranca.Tranca;

import java.util.ArrayList;

public class ChatView extends FrameLayout {
	private ListView listViewChat;
	private SmartLayoutImageButton sendMessage;
	private EditText editTextChat;
	/**
	 * Holds the text of the latest send attempt; only sendMessage reads it.
	 */
	private String message;
	/**
	 * Run after either animation ends; when null, nothing is notified.
	 */
	private Runnable showHideAnimationCallback;
	/**
	 * Set while a hide is in progress, so repeated hide calls don't stack animations; the end of
	 * either animation clears it.
	 */
	private boolean isHide = false;
	private SmartLayoutImageButton closeButton;
		
	public ChatView(final Context context) {
		super(context);

		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.mp_chat, this, true);

		listViewChat = (ListView) findViewById(R.id.listViewChat);
		// The adapter starts with an empty list that grows through addMessage; both addMessage
		// methods cast getAdapter() back to ChatAdapter to append.
		listViewChat.setAdapter(new ChatAdapter(getContext(), new ArrayList<ChatMessageItem>()) );
		
		sendMessage = (SmartLayoutImageButton) findViewById(R.id.imageButtonSendMessage);
		sendMessage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The click is ignored when a new window was requested, the context is null or the
				// activity is finishing; otherwise the send runs between MainMenu's clicked and
				// released calls.
				if((MainMenu.isRequestedNewWindow(context)) || (context == null)) return;
				if(((Activity) context).isFinishing()) return;

				MainMenu.hasButtonClicked();
				sendMessage();
				MainMenu.hasButtonReleased(context);
			}
		});
		
		editTextChat = (EditText) findViewById(R.id.editTextChat);
		editTextChat.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Done action sends. Returning true consumes it, while other actions
				// return false so the editor keeps its default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					sendMessage();
					return true;
				}
				return false;
			}
		});
		
		closeButton = (SmartLayoutImageButton) findViewById(R.id.closeButton_mpChat);
		closeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if((MainMenu.isRequestedNewWindow(context)) || (context == null)) return;
				if(((Activity) context).isFinishing()) return;

				MainMenu.hasButtonClicked();
				hide();
				MainMenu.hasButtonReleased(context);
			}
		});
		
	}

	public void sendMessage() {
		@SuppressWarnings("unused")
		Activity activity = (Activity) getContext();
		
		message = editTextChat.getText().toString();

		// An empty field sends nothing and stays as it is; whitespace-only text is still sent.
		if (message.equals(""))
			return;
		
		PlayersMessageData data = new PlayersMessageData();
		data.setPlayerId(PlayerProfile.INSTANCE.getId());
		data.setMessage(message);
		// The data is serialised to JSON and sent under the command name "playersMessage".
		String json = Tranca.jSonConverter.toJson(data);
		ServerManager.INSTANCE.sendCommand("playersMessage", json);
				
		// The local copy is shown right after sending, without waiting for the server, and the
		// field is cleared afterwards.
		addMessage(message);
		
		editTextChat.setText("");

	}
	
	/**
	 * Visibility is set first because a finished hide leaves the view GONE, and a GONE view would
	 * animate unseen.
	 */
	public void openChat() {
		setVisibility(View.VISIBLE);
		showAnimationChat();
	}

	public void hide() {
		if (isHide)
			return;
		isHide = true;
		// The keyboard is closed before the panel slides away.
		hideSoftKeyboard((Activity) getContext());
		hideAnimationChat();
	}
	
	/**
	 * Adds another player's message: left-aligned with the others' balloon, and the nick is
	 * coloured with the ally colour when myFriend is true and the rival colour otherwise.
	 * ArrayAdapter.add refreshes the list.
	 */
	public void addMessage(String nick, String message, boolean myFriend) {
		ChatMessageItem msg = new ChatMessageItem();
		msg.setBaloonGravity(Gravity.LEFT);
		msg.setBaloonBackground(R.drawable.chat_msg_bkg_others);
		msg.setMessageColor(this.getResources().getColor(R.color.chat_message_color));
		
		if(myFriend)
			msg.setNickColor(this.getResources().getColor(R.color.ally_color));
		else
			msg.setNickColor(this.getResources().getColor(R.color.rival_color));
	
		msg.setNick(nick);
		msg.setMessage(message);
		ChatAdapter adapter = (ChatAdapter) listViewChat.getAdapter();
		adapter.add(msg);
	}
	
	/**
	 * Adds the user's own message: right-aligned with its own balloon. No nick or nick colour is
	 * set here.
	 */
	private void addMessage(String message) {
		ChatMessageItem msg = new ChatMessageItem();
		msg.setBaloonGravity(Gravity.RIGHT);
		msg.setBaloonBackground(R.drawable.chat_msg_bkg_mine);
		msg.setMessageColor(this.getResources().getColor(R.color.chat_message_color));
		msg.setMessage(message);
		ChatAdapter adapter = (ChatAdapter) listViewChat.getAdapter();
		adapter.add(msg);
	}

	/**
	 * hideSoftInputFromWindow needs the focused view's window token. Any exception, including one
	 * from a null current focus, is swallowed so the hide continues.
	 */
	public static void hideSoftKeyboard(Activity activity) {
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) activity
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
		}
	}
	
	public void setShowHideAnimationCallback(Runnable callback){
		showHideAnimationCallback = callback;
	}

	/**
	 * Slides the inner layout in from 1000 pixels to the right while fading it and the whole view
	 * from 0 to 1; all three animators run together for 500 ms.
	 */
	public void showAnimationChat() {

		final LinearLayout linearLayoutChat = (LinearLayout) findViewById(R.id.linearLayoutMain);
		ObjectAnimator objectAnimatorTranslateX = ObjectAnimator.ofFloat(linearLayoutChat, "translationX", 1000, 0);
		objectAnimatorTranslateX.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				// Only the translation animator has this listener, so isHide is cleared and the
				// callback runs once per show.
				isHide = false;
				if ( showHideAnimationCallback != null )
					showHideAnimationCallback.run();
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {				
			}
		});

		ObjectAnimator objectAnimatorTranslateAlpha = ObjectAnimator.ofFloat(linearLayoutChat, "alpha", 0, 1);
		ObjectAnimator objectAnimatorAlpha = ObjectAnimator.ofFloat(this, "alpha", 0, 1);

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(objectAnimatorTranslateX, objectAnimatorTranslateAlpha, objectAnimatorAlpha);
		animatorSet.setDuration(500).start();
	}
	
	/**
	 * Mirror of showAnimationChat: slides the inner layout out to 1000 pixels and fades both views
	 * to 0 over 500 ms.
	 */
	public void hideAnimationChat() {
		final ChatView chatView = this;
		final LinearLayout linearLayoutChat = (LinearLayout) findViewById(R.id.linearLayoutMain);
		ObjectAnimator objectAnimatorTranslateX = ObjectAnimator.ofFloat(linearLayoutChat, "translationX", 0, 1000);

		objectAnimatorTranslateX.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				// GONE is applied only after the animation ends so the slide-out stays visible;
				// openChat sets the view visible again.
				chatView.setVisibility(View.GONE);
				isHide = false;
				if ( showHideAnimationCallback != null )
					showHideAnimationCallback.run();
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {				
			}
		});

		ObjectAnimator objectAnimatorTranslateAlpha = ObjectAnimator.ofFloat(linearLayoutChat, "alpha", 1, 0);
		ObjectAnimator objectAnimatorAlpha = ObjectAnimator.ofFloat(this, "alpha", 1, 0);

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(objectAnimatorTranslateX, objectAnimatorTranslateAlpha, objectAnimatorAlpha);

		animatorSet.setDuration(500).start();
	}
	
	
	public interface CallbackAds {
		public abstract void onShow();
		public abstract void onHide();
	}
	

}
