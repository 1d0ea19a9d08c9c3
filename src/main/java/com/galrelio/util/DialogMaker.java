/*
 * Builds and shows full-screen themed dialogs from a key-value map, plus two loading dialogs, all
 * through one shared static Dialog, so the class tracks only one dialog at a time.
 * showComplexInfoDialogWithIcon copies the map and moves to the UI thread. There build() inflates
 * the layout and caches its views in static fields, and the dialog's onCreate then runs one
 * builder per part: each shows and fills its part when its key is present and hides it otherwise.
 * Each click handler runs the mapped listener, then dismisses the dialog unless
 * DO_NOT_DISMISS_ME_IN_YOUR_ACTION names that action or the listener already replaced the dialog.
 * Every show path first calls closeDialog, which dismisses the current dialog and nulls the cached
 * views. Each window is shown unfocusable and made focusable again in its show listener.
 */
package com.galrelio.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnShowListener;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.lormeren.ui.smartlayout.SmartLayoutTextView;
import com.galrelio.animation.SpriteAnimation;
import com.galrelio.animation.SpriteEntity;
import com.galrelio.animation.SpriteView;
import com.galrelio.animation.ViewAnimator;
import com.galrelio.base.ui.ButtonEffectHelper;
import com.galrelio.menu.MainMenu;
import com.galrelio.tranca.R;

import java.util.HashMap;
import java.util.Map;

/**
 * All state is static, so the class holds one dialog, one inflated layout and one activity at a
 * time, and a new show replaces them all. The lint suppression covers the inflations with a null
 * parent used throughout, since the content has no parent until setContentView attaches it.
 */
@SuppressLint("InflateParams")
public class DialogMaker
{
	/**
	 * I specify where each field wanted should be.
	 * */
	public static enum Values
	{
		/**
		 * Key rules the builders follow. A text or label key holds a String or an Integer resource
		 * id; any other type leaves the layout's text unchanged. An _ALPHA key holds a boxed Float
		 * such as 0.5f, because a Double fails the cast. A _COLOR key holds an ARGB Integer or a
		 * String for Color.parseColor such as "#FFCC00". A _DRAWABLE key holds an Integer resource
		 * id. A button _ACTION key holds a View.OnClickListener.
		 */
		TITLE, TITLE_ACTION, TITLE_ALPHA, TITLE_COLOR, EDIT_TEXT_LINE_1, EDIT_TEXT_LINE_1_ALPHA, 
		/**
		 * EDIT_TEXT_LINE_1 must hold a String, because its builder casts without an Integer
		 * branch. EDIT_TEXT_LINE_1_INPUT_TYPE holds an Integer of InputType flags, which is passed
		 * to setInputType.
		 */
		EDIT_TEXT_LINE_1_INPUT_TYPE,
		/**<p align='justify'>
		 * Its value must be the action constant (e.g. BUTTON_LINE_1_ACTION) whose click
		 * should not dismiss the dialog. Clicks on any other action still dismiss it.
		 * </p>
		 * */
		DO_NOT_DISMISS_ME_IN_YOUR_ACTION, TOP_TEXT, TOP_TEXT_ACTION, TOP_TEXT_ALPHA, TOP_TEXT_COLOR, DRAWABLE, DRAWABLE_ACTION, DRAWABLE_ALPHA, ANIMATED_VIEW_SPRITE, ANIMATED_VIEW_SPRITES,
		/**
		 * ANIMATED_VIEW_SPRITE holds one SpriteEntity and ANIMATED_VIEW_SPRITES holds a
		 * SpriteEntity array; when both are present the single sprite wins. ANIMATED_VIEW_ACTION
		 * holds a Runnable given to the sprite view as its end-of-animation callback, not a click
		 * listener, so it never dismisses the dialog.
		 */
		ANIMATED_VIEW_ACTION,
		/**
		 * Makes the sprite animation loop; only the presence of the key matters.
		 * */
		HAS_ANIMATED_VIEW_LOOP, ICON_EXTRA, ICON_EXTRA_ACTION, ICON_EXTRA_ALPHA, TEXT_ICON, TEXT_ICON_ACTION,
		/**
		 * ICON_EXTRA holds an Integer drawable applied as the extra icon's background. Its _ALPHA
		 * is applied only when the value is a Float, so any other type is ignored instead of
		 * failing.
		 */
		TEXT_ICON_ALPHA, TEXT_ICON_COLOR, TEXT_BELLOW_ICON, TEXT_BELLOW_ICON_ACTION, TEXT_BELLOW_ICON_ALPHA,
		TEXT_BELLOW_ICON_COLOR, TEXT_TO_RIGHT_OF_ICON, TEXT_TO_RIGHT_OF_ICON_ACTION, TEXT_TO_RIGHT_OF_ICON_ALPHA,
		TEXT_TO_RIGHT_OF_ICON_COLOR, TEXT_TO_LEFT_OF_ICON, TEXT_TO_LEFT_OF_ICON_ACTION,
		TEXT_TO_LEFT_OF_ICON_ALPHA, TEXT_TO_LEFT_OF_ICON_COLOR, TEXT_INFO, TEXT_INFO_ACTION, TEXT_INFO_ALPHA,
		/**
		 * EXTRA_DIV is a flag: only its presence shows the divider row, and its value is never
		 * read. TEXT_EXTRA is the one text part with a click action (TEXT_EXTRA_ACTION), so
		 * tapping it dismisses the dialog under the same rule as the buttons.
		 */
		TEXT_INFO_COLOR, TEXT_EXTRA, TEXT_EXTRA_ACTION, TEXT_EXTRA_ALPHA, TEXT_EXTRA_COLOR, EXTRA_DIV, BUTTON_LINE_1_LABEL,
		BUTTON_LINE_1_ACTION, BUTTON_LINE_1_ALPHA, BUTTON_LINE_1_TEXT_COLOR, BUTTON_LINE_1_DRAWABLE,
		BUTTON_LINE_1_EXTRA_LABEL, BUTTON_LINE_1_EXTRA_ACTION, BUTTON_LINE_1_EXTRA_ALPHA,
		BUTTON_LINE_1_EXTRA_COLOR, BUTTON_LINE_1_EXTRA_DRAWABLE, BUTTON_LINE_2_LABEL, BUTTON_LINE_2_ACTION,
		BUTTON_LINE_2_ALPHA, BUTTON_LINE_2_TEXT_COLOR, BUTTON_LINE_2_DRAWABLE, BUTTON_LINE_3_LABEL,
		BUTTON_LINE_3_ACTION, BUTTON_LINE_3_ALPHA, BUTTON_LINE_3_TEXT_COLOR, BUTTON_LINE_3_DRAWABLE,
		/** <p>
		 * Sets the main icon image, which is only shown when a value is passed to DRAWABLE.
		 * */
		BUTTON_WITH_ICON_DRAWABLE,

		/**
		 * The button-with-icon part is shown when BUTTON_WITH_ICON_ACTION is present, not when its
		 * label is. Without a label the layout's own text stays.
		 */
		BUTTON_WITH_ICON_LABEL, BUTTON_WITH_ICON_ACTION, BUTTON_WITH_ICON_ALPHA,
		BUTTON_WITH_ICON_TEXT_COLOR,

		// BUTTON_WATCH_VIDEO_OFFER
		BUTTON_WATCH_VIDEO_OFFER_ACTION, BUTTON_WATCH_VIDEO_OFFER_ALPHA, BUTTON_WATCH_VIDEO_OFFER_DRAWABLE,

		// BUTTON_CLOSE
		BUTTON_CLOSE_ACTION, BUTTON_CLOSE_ALPHA, BUTTON_CLOSE_DRAWABLE,

		// BUTTON_FACEBOOK
		BUTTON_FACEBOOK_LABEL, BUTTON_FACEBOOK_ACTION, BUTTON_FACEBOOK_ALPHA, BUTTON_FACEBOOK_TEXT_COLOR,
		BUTTON_FACEBOOK_DRAWABLE,

		// BUTTON_LARGE_1
		BUTTON_LARGE_1_LABEL, BUTTON_LARGE_1_ACTION, BUTTON_LARGE_1_ALPHA, BUTTON_LARGE_1_TEXT_COLOR,
		BUTTON_LARGE_1_DRAWABLE,

		// BUTTON_LARGE_2
		BUTTON_LARGE_2_LABEL, BUTTON_LARGE_2_ACTION, BUTTON_LARGE_2_ALPHA, BUTTON_LARGE_2_TEXT_COLOR,
		BUTTON_LARGE_2_DRAWABLE,

		// BUTTON_LARGE_3
		BUTTON_LARGE_3_LABEL, BUTTON_LARGE_3_ACTION, BUTTON_LARGE_3_ALPHA, BUTTON_LARGE_3_TEXT_COLOR,
		BUTTON_LARGE_3_DRAWABLE,

		// BUTTON_BOTTOM
		BUTTON_BOTTOM_LABEL, BUTTON_BOTTOM_ACTION, BUTTON_BOTTOM_ALPHA, BUTTON_BOTTOM_TEXT_COLOR,
		BUTTON_BOTTOM_DRAWABLE,

		/**
		 * An Integer drawable id set as the background of the table layout that holds every part;
		 * it is applied before show() runs onCreate.
		 */
		DIALOG_BACKGROUND_DRAWABLE,

		DIALOG_TITLE_BACKGROUND,

		/**
		 * ON_BUILD_LISTENER holds a Runnable. A value of another type fails its cast inside
		 * onCreate, which aborts the show and is logged.
		 */
		ON_BUILD_LISTENER,

		/**
		 * ON_SHOW_LISTENER holds an OnShowListener; a null value under the key is skipped.
		 */
		ON_SHOW_LISTENER,
		
		/**
		 * ON_DISMISS_LISTENER holds an OnDismissListener. It is called after the cached views of
		 * the current dialog have already been nulled.
		 */
		ON_DISMISS_LISTENER
	}

	/**
	 * The one dialog the class tracks, set by each show method. closeDialog nulls it, but a
	 * dismissal by the user, such as the back key or a touch outside, leaves it pointing at the
	 * dismissed dialog.
	 */
	private static Dialog dialog;

	/**
	 * Content inflated by build(). Each builder looks its rows up in it, so the builders only work
	 * between build() and the next clearVariables.
	 */
	private static View view;

	private static TextView textViewTitle;

	private static EditText editTextLine1;

	private static TextView textViewTopText;

	private static ImageView imageViewIcon;

	private static SpriteView spriteView;

	private static TextView textViewExtraIcon;

	private static TextView textViewExtraBellowIcon;

	private static TextView textViewExtraToRightOfIcon;

	private static TextView textViewExtraToLeftOfIcon;

	private static TextView textViewDescription;

	private static TextView textViewExtra;

	/**
	 * The views from here to buttonBottom are found once per build(). Some receive the
	 * pressed-alpha effect there, and the builders fill them later in onCreate.
	 */
	private static TextView button;

	private static TextView buttonExtra;

	private static TextView button2;

	private static TextView button3;

	private static RelativeLayout buttonDialogWithIcon;

	private static TextView textViewExtra2;

	private static TextView buttonFacebook;

	private static TextView buttonLarge1;

	private static TextView buttonLarge2;

	private static ImageButton imageButtonClose;

	private static TextView buttonLarge3;

	/**
	 * Set by build() and read by the builders for resources and by the click guard. clearVariables
	 * leaves it in place, so it outlives the dialog.
	 */
	private static Activity activity;

	/**
	 * Root table of the complex layout. It is found after the dialog object exists and takes
	 * DIALOG_BACKGROUND_DRAWABLE as its background.
	 */
	private static View tableLayoutDialogMaker;

	private static TextView buttonBottom;

	/**
	 * This view is the dialog content
	 * */
	public static View dialogContent;
	
	
	/**
	 * Must run on the UI thread, as the posted block in showComplexInfoDialogWithIcon ensures.
	 * closeDialog comes first because it nulls every view field; done after the lookups below, it
	 * would wipe the freshly found views.
	 */
	private static void build(Activity activity)
	{
		closeDialog();
		
		DialogMaker.activity = activity;

		// Inflated with no parent; the dialog adopts this view later in onCreate through
		// setContentView.
		view = View.inflate(DialogMaker.activity, R.layout.dialog_maker, null);

		textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);

		editTextLine1 = (EditText) view.findViewById(R.id.editText1);

		textViewTopText = (TextView) view.findViewById(R.id.textViewTopText);

		imageViewIcon = (ImageView) view.findViewById(R.id.imageViewIcon);

		spriteView = (SpriteView) view.findViewById(R.id.spriteView);

		textViewExtraIcon = (TextView) view.findViewById(R.id.textViewIconExtra);

		textViewExtraBellowIcon = (TextView) view.findViewById(R.id.textViewExtraBellowIcon);

		textViewExtraToRightOfIcon = (TextView) view.findViewById(R.id.textViewExtraRightSide);

		textViewExtraToLeftOfIcon = (TextView) view.findViewById(R.id.textViewExtraLeftSide);

		textViewDescription = (TextView) view.findViewById(R.id.textViewDescription);

		textViewExtra = (TextView) view.findViewById(R.id.textViewExtra);

		button = (TextView) view.findViewById(R.id.textViewButton);

		buttonExtra = (TextView) view.findViewById(R.id.textViewButtonExtra);

		button2 = (TextView) view.findViewById(R.id.textViewButton2);

		button3 = (TextView) view.findViewById(R.id.textViewButton3);

		buttonDialogWithIcon = (RelativeLayout) view.findViewById(R.id.buttonDialogWithIcon);

		buttonFacebook = (TextView) view.findViewById(R.id.textViewButtonFacebook);

		buttonLarge1 = (TextView) view.findViewById(R.id.textViewButtonLarge1);

		buttonLarge2 = (TextView) view.findViewById(R.id.textViewButtonLarge2);

		buttonLarge3 = (TextView) view.findViewById(R.id.textViewButtonLarge3);
		
		buttonBottom = (TextView) view.findViewById(R.id.textViewBottomButton);

		textViewExtra2 = (TextView) view.findViewById(R.id.textViewExtra2);

		imageButtonClose = (ImageButton) view.findViewById(R.id.imageButtonClose);

		// Only these eight views get the pressed-alpha effect. For the icon button the effect sits
		// on the surrounding RelativeLayout, while its click listener goes on the text view inside
		// it.
		ButtonEffectHelper.addAlphaOnButtonPressed(button);

		ButtonEffectHelper.addAlphaOnButtonPressed(buttonExtra);

		ButtonEffectHelper.addAlphaOnButtonPressed(button2);

		ButtonEffectHelper.addAlphaOnButtonPressed(buttonDialogWithIcon);

		ButtonEffectHelper.addAlphaOnButtonPressed(buttonLarge1);

		ButtonEffectHelper.addAlphaOnButtonPressed(buttonLarge2);

		ButtonEffectHelper.addAlphaOnButtonPressed(buttonLarge3);

		ButtonEffectHelper.addAlphaOnButtonPressed(buttonBottom);
	}

	
	/**
	 * Changes only the visibility of the current dialog's auxView, VISIBLE when enabled and GONE
	 * otherwise. It does not call setCanceledOnTouchOutside, which stays as the show method set
	 * it. With no dialog, or with content lacking that id, it does nothing.
	 */
	public static void setCancelOnTouchOutsideEnabled(boolean enabled)
	{
		if(dialog != null)
		{
			View auxView = dialog.findViewById(R.id.auxView);
			
			if(auxView != null)
			{
				auxView.setVisibility(enabled ? View.VISIBLE : View.GONE);
			}
		}
	}
	
	/**
	 * Inflates first, then hands pRunnable to the activity's runOnUiThread, which runs it at once
	 * on the UI thread and posts it from any other thread.
	 */
	private static void build(final Activity pActivity, final Runnable pRunnable)
	{
		build(pActivity);
		activity.runOnUiThread(pRunnable);
	}

	/**<p align='justify'>
	 * Shows a dialog built from a map of {@link Values} to their values
	 * (labels, colors, alphas, drawables and actions).
	 * Every part whose key is missing from the map is hidden.
	 * </p>
	 * 
	 * @param pActivity
	 */
	public static void showComplexInfoDialogWithIcon(final Activity pActivity,
			final Map<Object, Object> pViews)
	{
		// Delegates with no runnable to run after inflation.
		showComplexInfoDialogWithIcon(pActivity, pViews, null);
	}

	/**
	 * Shows a dialog built from a map of {@link Values} to their values
	 * (labels, colors, alphas, drawables and actions).
	 * Every part whose key is missing from the map is hidden.
	 * <p>
	 * pRunnable, if not null, is run on the UI thread after the views are inflated.
	 */
	public static void showComplexInfoDialogWithIcon(final Activity pActivity,
			final Map<Object, Object> pMap, final Runnable pRunnable)
	{
		// The copy is made on the caller's thread before posting, so later changes to pMap reach
		// neither the dialog nor its click handlers. pMap must not be null: the HashMap
		// constructor throws on null, and that throw escapes to the caller because it is outside
		// every try here.
		final HashMap<Object, Object> pViews = new HashMap<Object, Object>(pMap);
        // With a null activity nothing is built or shown, and pRunnable never runs.
        if(pActivity != null)
        {
            // All view work goes to the activity's UI thread; when the caller is already on it,
            // runOnUiThread runs this block immediately.
            pActivity.runOnUiThread(new Runnable() {

                @Override
                public void run()
                {

                    build(pActivity);

                    if(pRunnable != null)
                    {
                        // Runs once the fields point at the new views but before the dialog
                        // exists. pRunnable can therefore read the views, or swap them with the
                        // setters, before any builder fills them, because the builders use
                        // whatever the fields hold when onCreate runs.
                        activity.runOnUiThread(pRunnable);
                    }

                    // Failures while creating, building or showing the dialog are logged to
                    // Crashlytics and swallowed. This covers builder failures such as bad casts,
                    // because show() runs onCreate synchronously inside this try.
                    try
                    {
                        // The builders live in onCreate, which Dialog calls on the first show(),
                        // so no part is filled until dialog.show() below runs.
                        dialog = new Dialog(activity, R.style.DialogMakerTheme)
                        {
                            @Override
                            protected void onCreate(Bundle savedInstanceState)
                            {
                                super.onCreate(savedInstanceState);

                                // Builders run in this fixed order, and when two write the same
                                // view the later one wins, as buildButtonWithIcon does with the
                                // main icon.
                                buildTitle(pViews);

                                buildFieldLine1(pViews);

                                buildTopText(pViews);

                                buildMainImage(pViews);

                                buildAnimatedView(pViews);

                                buildExtraIcon(pViews);

                                buildTextBellowIcon(pViews);

                                buildExtraToRightOfIcon(pViews);

                                buildExtraToLeftOfIcon(pViews);

                                buildTextMainImage(pViews);

                                buildMainText(pViews);

                                buildExtraDiv(pViews);

                                buildButtonLine1(pViews);

                                buildButtonLine1Extra(pViews);

                                buildButtonLine2(pViews);

                                buildButtonLine3(pViews);

                                buildButtonWithIcon(pViews);

                                buildButtonClose(pViews);

                                buildButtonFacebook(pViews);

                                buildButtonLarge1(pViews);

                                buildButtonLarge2(pViews);

                                buildButtonLarge3(pViews);

                                buildTextExtra(pViews);

                                buildBottomButton(pViews);

                                // Runs after every part is built and before setContentView.
                                // Because onCreate is on the UI thread, runOnUiThread runs the
                                // Runnable immediately rather than posting it.
                                if(pViews.containsKey(Values.ON_BUILD_LISTENER))
                                {
                                    activity.runOnUiThread((Runnable) pViews.get(Values.ON_BUILD_LISTENER));
                                }

                                // A transparent window background and a full-screen window centred
                                // on screen, so the dialog's look comes only from the inflated
                                // content.
                                this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                                this.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

                                this.getWindow().getAttributes().gravity = Gravity.CENTER;

                                this.setContentView(view);
                            }
                        };

                        // Both branches end by clearing FLAG_NOT_FOCUSABLE, which is set just
                        // before show() below. They differ only in whether the caller's listener
                        // runs first.
                        if(pViews.containsKey(Values.ON_SHOW_LISTENER))
                        {
                            dialog.setOnShowListener(new OnShowListener()
                            {
                                @Override
                                public void onShow(DialogInterface arg0)
                                {
                                    try
                                    {
                                        if(dialog != null)
                                        {
                                            // The caller's listener receives the shared dialog
                                            // reference rather than arg0.
                                            OnShowListener listener = (OnShowListener) pViews.get(Values.ON_SHOW_LISTENER);

                                            if(listener != null)
                                            {
                                                listener.onShow(dialog);
                                            }

                                            if(dialog.getWindow() != null)
                                            {
                                                // Clearing the flag once the window is showing lets
                                                // it take focus again, so the edit text and keys can
                                                // receive input.
                                                dialog.getWindow().clearFlags(LayoutParams.FLAG_NOT_FOCUSABLE);
                                            }
                                        }
                                    }
                                    catch(Exception e)
                                    {
                                        e.printStackTrace();
                                        Crashlytics.logException(e);
                                    }


                                }
                            });
                        }
                        else
                        {
                            dialog.setOnShowListener(new OnShowListener()
                            {

                                @Override
                                public void onShow(DialogInterface arg0)
                                {
                                    try
                                    {
                                        if(dialog != null && dialog.getWindow() != null)
                                        {
                                            dialog.getWindow().clearFlags(LayoutParams.FLAG_NOT_FOCUSABLE);
                                        }
                                    }
                                    catch(Exception e)
                                    {
                                        e.printStackTrace();
                                        Crashlytics.logException(e);
                                    }
                                }
                            });
                        }


                        // Dialog delivers this listener after dismiss() returns. By then
                        // closeDialog has already nulled the shared dialog, so the identity check
                        // below fails and views of a dialog built in the meantime survive.
                        // Example: A is shown and a second call builds B; closeDialog dismisses A
                        // and nulls everything, B's views fill the fields, and when A's listener
                        // runs, A differs from B, so nothing is cleared.
                        dialog.setOnDismissListener(new OnDismissListener()
                        {

                            @Override
                            public void onDismiss(DialogInterface dialog)
                            {
                                try
                                {
                                    // Passing false keeps the dialog reference, but when this is
                                    // still the current dialog its view references are dropped
                                    // before the caller's listener runs. The listener cannot reach
                                    // them through the getters.
                                    if(dialog == DialogMaker.dialog)
                                    {
                                        DialogMaker.clearVariables(false);
                                    }
                                    // The caller's dismiss listener runs on every dismissal path:
                                    // closeDialog, a button click, the back key or a touch
                                    // outside.
                                    if(pViews.containsKey(Values.ON_DISMISS_LISTENER))
                                    {
                                        OnDismissListener listener = (OnDismissListener) pViews.get(Values.ON_DISMISS_LISTENER);
                                        if(listener != null)
                                        {
                                            listener.onDismiss(dialog);
                                        }	
                                    }
                                }
                                catch(Exception e)
                                {
                                    e.printStackTrace();
                                    Crashlytics.logException(e);
                                }

                            }
                        });

                        // Looked up before show(), so the background below is already in place
                        // when onCreate attaches the view.
                        tableLayoutDialogMaker = view.findViewById(R.id.tableLayoutDialogMaker);
                        DialogMaker.dialogContent = tableLayoutDialogMaker;

                        if(pViews.containsKey(Values.DIALOG_BACKGROUND_DRAWABLE))
                        {
                            tableLayoutDialogMaker.setBackgroundResource((Integer) pViews.get(Values.DIALOG_BACKGROUND_DRAWABLE));
                        }

                        // Touching outside the window cancels this dialog; both loading dialogs
                        // turn this off.
                        dialog.setCanceledOnTouchOutside(true);

                        // The window is prepared by ImmersiveUtil, made unfocusable, and has its
                        // decor view's system UI flags set again to their current value, all
                        // before show(). The show listener then clears the unfocusable flag. Both
                        // loading dialogs repeat this same sequence.
                        ImmersiveUtil.hideSystemUI(dialog.getWindow());
                        dialog.getWindow().setFlags(LayoutParams.FLAG_NOT_FOCUSABLE, LayoutParams.FLAG_NOT_FOCUSABLE);
                        dialog.getWindow().getDecorView()
                                .setSystemUiVisibility(dialog.getWindow().getDecorView().getSystemUiVisibility());

                        // The first show() triggers onCreate, so every builder and
                        // ON_BUILD_LISTENER runs inside this call.
                        dialog.show();

                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }
                }

            });
        }

	}

	/**
	 * Integer titles go through getText, which keeps the styling of resource text. The alpha and
	 * colour keys are read only when TITLE is present; the other text and button builders follow
	 * the same rule. Without TITLE, both the title row and the line above it are hidden.
	 */
	private static void buildTitle(HashMap<Object, Object> pViews)
	{
		TableRow tableRowTitle = (TableRow) view.findViewById(R.id.tableRowTitle);

		if(pViews.containsKey(Values.TITLE))
		{
			if(pViews.get(Values.TITLE) instanceof Integer)
			{
				textViewTitle.setText(activity.getResources().getText((Integer) pViews.get(Values.TITLE)));
			}
			else if(pViews.get(Values.TITLE) instanceof String)
			{
				textViewTitle.setText((String) pViews.get(Values.TITLE));
			}

			if(pViews.containsKey(Values.TITLE_ALPHA))
			{
				textViewTitle.setAlpha((Float) pViews.get(Values.TITLE_ALPHA));
			}

			if(pViews.containsKey(Values.TITLE_COLOR))
			{
				if(pViews.get(Values.TITLE_COLOR) instanceof Integer)
				{
					textViewTitle.setTextColor((Integer) pViews.get(Values.TITLE_COLOR));
				}
				else if(pViews.get(Values.TITLE_COLOR) instanceof String)
				{
					// Color.parseColor throws IllegalArgumentException on an unknown string. The
					// throw leaves onCreate and is logged by the try around show(), and the
					// builders after this one do not run.
					textViewTitle.setTextColor(Color.parseColor((String) pViews.get(Values.TITLE_COLOR)));
				}
			}

			tableRowTitle.setVisibility(View.VISIBLE);
		}
		else
		{
			tableRowTitle.setVisibility(View.GONE);
			view.findViewById(R.id.tableRowLineAboveTitle).setVisibility(View.GONE);
		}
	}

	/**
	 * The row is shown whenever EDIT_TEXT_LINE_1 is present, and its value, an empty String
	 * included, becomes the initial text. Typed text can be read through getEditTextLine1 inside a
	 * click action, because the action runs before the dismissal that nulls the field.
	 */
	private static void buildFieldLine1(HashMap<Object, Object> pViews)
	{
		TableRow tableRowEditText = (TableRow) view.findViewById(R.id.tableRowEditText);

		if(pViews.containsKey(Values.EDIT_TEXT_LINE_1))
		{
			editTextLine1.setText((String) pViews.get(Values.EDIT_TEXT_LINE_1));

			if(pViews.containsKey(Values.EDIT_TEXT_LINE_1_ALPHA))
			{
				editTextLine1.setAlpha((Float) pViews.get(Values.EDIT_TEXT_LINE_1_ALPHA));
			}
			
			if(pViews.containsKey(Values.EDIT_TEXT_LINE_1_INPUT_TYPE))
			{
				editTextLine1.setInputType((Integer)pViews.get(Values.EDIT_TEXT_LINE_1_INPUT_TYPE));
			}

			tableRowEditText.setVisibility(View.VISIBLE);
		}
		else
		{
			tableRowEditText.setVisibility(View.GONE);
		}
	}

	/**
	 * Same rules as the title, applied to the row with id tableRow0. No separator row is touched
	 * here.
	 */
	private static void buildTopText(HashMap<Object, Object> pViews)
	{
		TableRow tableRowTopText = (TableRow) view.findViewById(R.id.tableRow0);

		if(pViews.containsKey(Values.TOP_TEXT))
		{
			if(pViews.get(Values.TOP_TEXT) instanceof Integer)
			{
				textViewTopText.setText(activity.getResources().getText((Integer) pViews.get(Values.TOP_TEXT)));
			}
			else if(pViews.get(Values.TOP_TEXT) instanceof String)
			{
				textViewTopText.setText((String) pViews.get(Values.TOP_TEXT));
			}

			if(pViews.containsKey(Values.TOP_TEXT_ALPHA))
			{
				textViewTopText.setAlpha((Float) pViews.get(Values.TOP_TEXT_ALPHA));
			}

			if(pViews.containsKey(Values.TOP_TEXT_COLOR))
			{
				if(pViews.get(Values.TOP_TEXT_COLOR) instanceof Integer)
				{
					textViewTopText.setTextColor((Integer) pViews.get(Values.TOP_TEXT_COLOR));
				}
				else if(pViews.get(Values.TOP_TEXT_COLOR) instanceof String)
				{
					textViewTopText.setTextColor(Color.parseColor((String) pViews.get(Values.TOP_TEXT_COLOR)));
				}
			}

			tableRowTopText.setVisibility(View.VISIBLE);
		}
		else
		{
			tableRowTopText.setVisibility(View.GONE);
		}
	}

	/**
	 * Only DRAWABLE decides whether the main icon row shows. Its value must be an Integer resource
	 * id.
	 */
	private static void buildMainImage(HashMap<Object, Object> pViews)
	{
		TableRow tableRow1 = (TableRow) view.findViewById(R.id.tableRow1);

		if(pViews.containsKey(Values.DRAWABLE))
		{
			imageViewIcon.setImageResource((Integer) pViews.get(Values.DRAWABLE));

			if(pViews.containsKey(Values.DRAWABLE_ALPHA))
			{
				imageViewIcon.setAlpha((Float) pViews.get(Values.DRAWABLE_ALPHA));
			}

			tableRow1.setVisibility(View.VISIBLE);
		}
		else
		{
			tableRow1.setVisibility(View.GONE);
		}
	}

	private static void buildAnimatedView(HashMap<Object, Object> pViews)
	{
		TableRow tableRowAnimatedView = (TableRow) view.findViewById(R.id.tableRowSpriteView);

		if(pViews.containsKey(Values.ANIMATED_VIEW_SPRITE))
		{
			// The single sprite is wrapped in a one-element array so that both keys share
			// showAnimation.
			showAnimation(pViews, new SpriteEntity[] { (SpriteEntity) pViews.get(Values.ANIMATED_VIEW_SPRITE) });

			tableRowAnimatedView.setVisibility(View.VISIBLE);
		}
		else if(pViews.containsKey(Values.ANIMATED_VIEW_SPRITES))
		{
			showAnimation(pViews, (SpriteEntity[]) pViews.get(Values.ANIMATED_VIEW_SPRITES));

			tableRowAnimatedView.setVisibility(View.VISIBLE);
		}
		else
		{
			tableRowAnimatedView.setVisibility(View.GONE);
		}
	}

	/**
	 * The sprite view is sized from the first entry's tile width and height, so the array needs at
	 * least one entry. An empty array throws ArrayIndexOutOfBoundsException, which the show's try
	 * logs. The animation starts here in onCreate, before the window is visible.
	 */
	private static void showAnimation(HashMap<Object, Object> pViews, SpriteEntity[] pAnimatedVariantFrames)
	{
		Runnable action = null;

		if(pViews.containsKey(Values.ANIMATED_VIEW_ACTION))
		{
			action = (Runnable) pViews.get(Values.ANIMATED_VIEW_ACTION);
		}

		SpriteAnimation spriteAnimation = new SpriteAnimation(pAnimatedVariantFrames);

		if(pViews.containsKey(Values.HAS_ANIMATED_VIEW_LOOP))
		{
			spriteAnimation.setLoop(true);
		}

		LinearLayout.LayoutParams layoutParamns = new LinearLayout.LayoutParams(pAnimatedVariantFrames[0].getTileWidth(), pAnimatedVariantFrames[0].getTileHeight());

		spriteView.setLayoutParams(layoutParamns);
		spriteView.setAnimation(spriteAnimation);

		// Only a non-null Runnable is set as the end callback, and nothing is dismissed when the
		// animation ends.
		if(action != null)
		{
			spriteView.setOnAnimationEnd(action);
		}

		spriteAnimation.startAnimation();
	}

	/**
	 * This builder toggles the view itself rather than a table row, and it applies the drawable as
	 * a background, not as an image.
	 */
	private static void buildExtraIcon(HashMap<Object, Object> pViews)
	{
		if(pViews.containsKey(Values.ICON_EXTRA))
		{
			textViewExtraIcon.setVisibility(View.VISIBLE);

			textViewExtraIcon.setBackgroundResource((Integer) pViews.get(Values.ICON_EXTRA));

			// instanceof is used instead of containsKey, so a missing or non-Float alpha is
			// skipped with no cast failure.
			if(pViews.get(Values.ICON_EXTRA_ALPHA) instanceof Float)
			{
				textViewExtraIcon.setAlpha((Float) pViews.get(Values.ICON_EXTRA_ALPHA));
			}
		}
		else
		{
			textViewExtraIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * The view is made visible before it is filled; the builders for the texts right and left of
	 * the icon follow the same order and rules.
	 */
	private static void buildTextBellowIcon(HashMap<Object, Object> pViews)
	{
		if(pViews.containsKey(Values.TEXT_BELLOW_ICON))
		{
			textViewExtraBellowIcon.setVisibility(View.VISIBLE);

			if(pViews.get(Values.TEXT_BELLOW_ICON) instanceof Integer)
			{
				textViewExtraBellowIcon.setText(activity.getResources().getText(
						(Integer) pViews.get(Values.TEXT_BELLOW_ICON)));
			}
			else if(pViews.get(Values.TEXT_BELLOW_ICON) instanceof String)
			{
				textViewExtraBellowIcon.setText((String) pViews.get(Values.TEXT_BELLOW_ICON));
			}

			if(pViews.containsKey(Values.TEXT_BELLOW_ICON_ALPHA))
			{
				textViewExtraBellowIcon.setAlpha((Float) pViews.get(Values.TEXT_BELLOW_ICON_ALPHA));
			}

			if(pViews.containsKey(Values.TEXT_BELLOW_ICON_COLOR))
			{
				if(pViews.get(Values.TEXT_BELLOW_ICON_COLOR) instanceof Integer)
				{
					textViewExtraBellowIcon.setTextColor((Integer) pViews.get(Values.TEXT_BELLOW_ICON_COLOR));
				}
				else if(pViews.get(Values.TEXT_BELLOW_ICON_COLOR) instanceof String)
				{
					textViewExtraBellowIcon.setTextColor(Color.parseColor((String) pViews
							.get(Values.TEXT_BELLOW_ICON_COLOR)));
				}
			}

		}
		else
		{
			textViewExtraBellowIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills the text to the right of the icon; its visibility depends only on
	 * TEXT_TO_RIGHT_OF_ICON.
	 */
	private static void buildExtraToRightOfIcon(HashMap<Object, Object> pViews)
	{
		if(pViews.containsKey(Values.TEXT_TO_RIGHT_OF_ICON))
		{
			textViewExtraToRightOfIcon.setVisibility(View.VISIBLE);

			if(pViews.get(Values.TEXT_TO_RIGHT_OF_ICON) instanceof Integer)
			{
				textViewExtraToRightOfIcon.setText(activity.getResources().getText(
						(Integer) pViews.get(Values.TEXT_TO_RIGHT_OF_ICON)));
			}
			else if(pViews.get(Values.TEXT_TO_RIGHT_OF_ICON) instanceof String)
			{
				textViewExtraToRightOfIcon.setText((String) pViews.get(Values.TEXT_TO_RIGHT_OF_ICON));
			}

			if(pViews.containsKey(Values.TEXT_TO_RIGHT_OF_ICON_ALPHA))
			{
				textViewExtraToRightOfIcon.setAlpha((Float) pViews.get(Values.TEXT_TO_RIGHT_OF_ICON_ALPHA));
			}

			if(pViews.containsKey(Values.TEXT_TO_RIGHT_OF_ICON_COLOR))
			{
				if(pViews.get(Values.TEXT_TO_RIGHT_OF_ICON_COLOR) instanceof Integer)
				{
					textViewExtraToRightOfIcon.setTextColor((Integer) pViews
							.get(Values.TEXT_TO_RIGHT_OF_ICON_COLOR));
				}
				else if(pViews.get(Values.TEXT_TO_RIGHT_OF_ICON_COLOR) instanceof String)
				{
					textViewExtraToRightOfIcon.setTextColor(Color.parseColor((String) pViews
							.get(Values.TEXT_TO_RIGHT_OF_ICON_COLOR)));
				}
			}

		}
		else
		{
			textViewExtraToRightOfIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills the text to the left of the icon; its visibility depends only on TEXT_TO_LEFT_OF_ICON.
	 */
	private static void buildExtraToLeftOfIcon(HashMap<Object, Object> pViews)
	{
		if(pViews.containsKey(Values.TEXT_TO_LEFT_OF_ICON))
		{
			textViewExtraToLeftOfIcon.setVisibility(View.VISIBLE);

			if(pViews.get(Values.TEXT_TO_LEFT_OF_ICON) instanceof Integer)
			{
				textViewExtraToLeftOfIcon.setText(activity.getResources()
						.getText((Integer) pViews.get(Values.TEXT_TO_LEFT_OF_ICON)));
			}
			else if(pViews.get(Values.TEXT_TO_LEFT_OF_ICON) instanceof String)
			{
				textViewExtraToLeftOfIcon.setText((String) pViews.get(Values.TEXT_TO_LEFT_OF_ICON));
			}

			if(pViews.containsKey(Values.TEXT_TO_LEFT_OF_ICON_ALPHA))
			{
				textViewExtraToLeftOfIcon.setAlpha((Float) pViews.get(Values.TEXT_TO_LEFT_OF_ICON_ALPHA));
			}

			if(pViews.containsKey(Values.TEXT_TO_LEFT_OF_ICON_COLOR))
			{
				if(pViews.get(Values.TEXT_TO_LEFT_OF_ICON_COLOR) instanceof Integer)
				{
					textViewExtraToLeftOfIcon
							.setTextColor((Integer) pViews.get(Values.TEXT_TO_LEFT_OF_ICON_COLOR));
				}
				else if(pViews.get(Values.TEXT_TO_LEFT_OF_ICON_COLOR) instanceof String)
				{
					textViewExtraToLeftOfIcon.setTextColor(Color.parseColor((String) pViews
							.get(Values.TEXT_TO_LEFT_OF_ICON_COLOR)));
				}
			}

		}
		else
		{
			textViewExtraToLeftOfIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * TEXT_INFO fills the description row. An Integer goes through getText, so styled resource
	 * strings keep their spans.
	 */
	private static void buildMainText(HashMap<Object, Object> pViews)
	{
		TableRow tableRowTextViewDescription = (TableRow) view.findViewById(R.id.tableRowTextViewDescription);

		if(pViews.containsKey(Values.TEXT_INFO))
		{
			if(pViews.get(Values.TEXT_INFO) instanceof Integer)
			{
				textViewDescription.setText(activity.getResources().getText(
						(Integer) pViews.get(Values.TEXT_INFO)));
			}
			else if(pViews.get(Values.TEXT_INFO) instanceof String)
			{
				textViewDescription.setText((String) pViews.get(Values.TEXT_INFO));
			}

			if(pViews.containsKey(Values.TEXT_INFO_ALPHA))
			{
				textViewDescription.setAlpha((Float) pViews.get(Values.TEXT_INFO_ALPHA));
			}

			if(pViews.containsKey(Values.TEXT_INFO_COLOR))
			{
				if(pViews.get(Values.TEXT_INFO_COLOR) instanceof Integer)
				{
					textViewDescription.setTextColor((Integer) pViews.get(Values.TEXT_INFO_COLOR));
				}
				else if(pViews.get(Values.TEXT_INFO_COLOR) instanceof String)
				{
					textViewDescription.setTextColor(Color.parseColor((String) pViews.get(Values.TEXT_INFO_COLOR)));
				}
			}

			tableRowTextViewDescription.setVisibility(View.VISIBLE);
		}
		else
		{
			tableRowTextViewDescription.setVisibility(View.GONE);
		}
	}

	/**
	 * TEXT_ICON fills the row with id tableRowTextViewExtra through the field textViewExtra.
	 * TEXT_EXTRA fills a different view, textViewExtra2.
	 */
	private static void buildTextMainImage(HashMap<Object, Object> pViews)
	{
		TableRow tableRowTextViewExtra = (TableRow) view.findViewById(R.id.tableRowTextViewExtra);

		if(pViews.containsKey(Values.TEXT_ICON))
		{
			if(pViews.get(Values.TEXT_ICON) instanceof Integer)
			{
				textViewExtra.setText(activity.getResources().getText((Integer) pViews.get(Values.TEXT_ICON)));
			}
			else if(pViews.get(Values.TEXT_ICON) instanceof String)
			{
				textViewExtra.setText((String) pViews.get(Values.TEXT_ICON));
			}

			if(pViews.containsKey(Values.TEXT_ICON_ALPHA))
			{
				textViewExtra.setAlpha((Float) pViews.get(Values.TEXT_ICON_ALPHA));
			}

			if(pViews.containsKey(Values.TEXT_ICON_COLOR))
			{
				if(pViews.get(Values.TEXT_ICON_COLOR) instanceof Integer)
				{
					textViewExtra.setTextColor((Integer) pViews.get(Values.TEXT_ICON_COLOR));
				}
				else if(pViews.get(Values.TEXT_ICON_COLOR) instanceof String)
				{
					textViewExtra.setTextColor(Color.parseColor((String) pViews.get(Values.TEXT_ICON_COLOR)));
				}
			}

			tableRowTextViewExtra.setVisibility(View.VISIBLE);
		}
		else
		{
			tableRowTextViewExtra.setVisibility(View.GONE);
		}
	}

	/**
	 * The divider row is shown only while EXTRA_DIV is present.
	 */
	private static void buildExtraDiv(HashMap<Object, Object> pViews)
	{
		TableRow tableRowExtraDiv = (TableRow) view.findViewById(R.id.tableRowExtraDiv);

		if(pViews.containsKey(Values.EXTRA_DIV))
		{
			tableRowExtraDiv.setVisibility(View.VISIBLE);
		}
		else
		{
			tableRowExtraDiv.setVisibility(View.GONE);
		}
	}

	/**
	 * Button labels use getString, so resource styling is dropped; the text parts use getText
	 * instead. Here the button view itself is hidden rather than a row.
	 */
	private static void buildButtonLine1(HashMap<Object, Object> pViews)
	{
		if(pViews.containsKey(Values.BUTTON_LINE_1_LABEL))
		{
			if(pViews.get(Values.BUTTON_LINE_1_LABEL) instanceof Integer)
			{
				button.setText(activity.getResources().getString(
						(Integer) pViews.get(Values.BUTTON_LINE_1_LABEL)));
			}
			else if(pViews.get(Values.BUTTON_LINE_1_LABEL) instanceof String)
			{
				button.setText((String) pViews.get(Values.BUTTON_LINE_1_LABEL));
			}

			if(pViews.containsKey(Values.BUTTON_LINE_1_ALPHA))
			{
				button.setAlpha((Float) pViews.get(Values.BUTTON_LINE_1_ALPHA));
			}

			if(pViews.containsKey(Values.BUTTON_LINE_1_TEXT_COLOR))
			{
				if(pViews.get(Values.BUTTON_LINE_1_TEXT_COLOR) instanceof Integer)
				{
					button.setTextColor((Integer) pViews.get(Values.BUTTON_LINE_1_TEXT_COLOR));
				}
				else if(pViews.get(Values.BUTTON_LINE_1_TEXT_COLOR) instanceof String)
				{
					button.setTextColor(Color.parseColor((String) pViews.get(Values.BUTTON_LINE_1_TEXT_COLOR)));
				}
			}

			// The drawable replaces the button's whole background, including the one the layout
			// set.
			if(pViews.containsKey(Values.BUTTON_LINE_1_DRAWABLE))
			{
				button.setBackgroundResource((Integer) pViews.get(Values.BUTTON_LINE_1_DRAWABLE));
			}

			// The click listener is attached even without BUTTON_LINE_1_ACTION; such a click only
			// dismisses the dialog.
			setOnClickListener(button, pViews, Values.BUTTON_LINE_1_ACTION);

			button.setVisibility(View.VISIBLE);
		}
		else
		{
			button.setVisibility(View.GONE);
		}
	}

	/**
	 * The text colour here comes from BUTTON_LINE_1_EXTRA_COLOR, not from a _TEXT_COLOR key.
	 */
	private static void buildButtonLine1Extra(HashMap<Object, Object> pViews)
	{
		if(pViews.containsKey(Values.BUTTON_LINE_1_EXTRA_LABEL))
		{
			if(pViews.get(Values.BUTTON_LINE_1_EXTRA_LABEL) instanceof Integer)
			{
				buttonExtra.setText(activity.getResources().getString(
						(Integer) pViews.get(Values.BUTTON_LINE_1_EXTRA_LABEL)));
			}
			else if(pViews.get(Values.BUTTON_LINE_1_EXTRA_LABEL) instanceof String)
			{
				buttonExtra.setText((String) pViews.get(Values.BUTTON_LINE_1_EXTRA_LABEL));
			}

			if(pViews.containsKey(Values.BUTTON_LINE_1_EXTRA_ALPHA))
			{
				buttonExtra.setAlpha((Float) pViews.get(Values.BUTTON_LINE_1_EXTRA_ALPHA));
			}

			if(pViews.containsKey(Values.BUTTON_LINE_1_EXTRA_COLOR))
			{
				if(pViews.get(Values.BUTTON_LINE_1_EXTRA_COLOR) instanceof Integer)
				{
					buttonExtra.setTextColor((Integer) pViews.get(Values.BUTTON_LINE_1_EXTRA_COLOR));
				}
				else if(pViews.get(Values.BUTTON_LINE_1_EXTRA_COLOR) instanceof String)
				{
					buttonExtra.setTextColor(Color.parseColor((String) pViews
							.get(Values.BUTTON_LINE_1_EXTRA_COLOR)));
				}
			}

			if(pViews.containsKey(Values.BUTTON_LINE_1_EXTRA_DRAWABLE))
			{
				buttonExtra.setBackgroundResource((Integer) pViews.get(Values.BUTTON_LINE_1_EXTRA_DRAWABLE));
			}

			setOnClickListener(buttonExtra, pViews, Values.BUTTON_LINE_1_EXTRA_ACTION);

			buttonExtra.setVisibility(View.VISIBLE);
		}
		else
		{
			buttonExtra.setVisibility(View.GONE);
		}
	}

	private static void buildButtonLine2(HashMap<Object, Object> pViews)
	{
		TableRow tableRowButton2 = (TableRow) view.findViewById(R.id.tableRowButton2);

		if(pViews.containsKey(Values.BUTTON_LINE_2_LABEL))
		{
			if(pViews.get(Values.BUTTON_LINE_2_LABEL) instanceof Integer)
			{
				button2.setText(activity.getResources().getString(
						(Integer) pViews.get(Values.BUTTON_LINE_2_LABEL)));
			}
			else if(pViews.get(Values.BUTTON_LINE_2_LABEL) instanceof String)
			{
				button2.setText((String) pViews.get(Values.BUTTON_LINE_2_LABEL));
			}

			if(pViews.containsKey(Values.BUTTON_LINE_2_ALPHA))
			{
				button2.setAlpha((Float) pViews.get(Values.BUTTON_LINE_2_ALPHA));
			}

			if(pViews.containsKey(Values.BUTTON_LINE_2_TEXT_COLOR))
			{
				if(pViews.get(Values.BUTTON_LINE_2_TEXT_COLOR) instanceof Integer)
				{
					button2.setTextColor((Integer) pViews.get(Values.BUTTON_LINE_2_TEXT_COLOR));
				}
				else if(pViews.get(Values.BUTTON_LINE_2_TEXT_COLOR) instanceof String)
				{
					button2.setTextColor(Color.parseColor((String) pViews.get(Values.BUTTON_LINE_2_TEXT_COLOR)));
				}
			}

			if(pViews.containsKey(Values.BUTTON_LINE_2_DRAWABLE))
			{
				button2.setBackgroundResource((Integer) pViews.get(Values.BUTTON_LINE_2_DRAWABLE));
			}

			setOnClickListener(button2, pViews, Values.BUTTON_LINE_2_ACTION);

			tableRowButton2.setVisibility(View.VISIBLE);
		}
		else
		{
			tableRowButton2.setVisibility(View.GONE);
		}
	}

	private static void buildButtonLine3(HashMap<Object, Object> pViews)
	{
		TableRow tableRowButton3 = (TableRow) view.findViewById(R.id.tableRowButton3);

		if(pViews.containsKey(Values.BUTTON_LINE_3_LABEL))
		{
			if(pViews.get(Values.BUTTON_LINE_3_LABEL) instanceof Integer)
			{
				button3.setText(activity.getResources().getString(
						(Integer) pViews.get(Values.BUTTON_LINE_3_LABEL)));
			}
			else if(pViews.get(Values.BUTTON_LINE_3_LABEL) instanceof String)
			{
				button3.setText((String) pViews.get(Values.BUTTON_LINE_3_LABEL));
			}

			if(pViews.containsKey(Values.BUTTON_LINE_3_ALPHA))
			{
				button3.setAlpha((Float) pViews.get(Values.BUTTON_LINE_3_ALPHA));
			}

			if(pViews.containsKey(Values.BUTTON_LINE_3_TEXT_COLOR))
			{
				if(pViews.get(Values.BUTTON_LINE_3_TEXT_COLOR) instanceof Integer)
				{
					button3.setTextColor((Integer) pViews.get(Values.BUTTON_LINE_3_TEXT_COLOR));
				}
				else if(pViews.get(Values.BUTTON_LINE_3_TEXT_COLOR) instanceof String)
				{
					button3.setTextColor(Color.parseColor((String) pViews.get(Values.BUTTON_LINE_3_TEXT_COLOR)));
				}
			}

			if(pViews.containsKey(Values.BUTTON_LINE_3_DRAWABLE))
			{
				button3.setBackgroundResource((Integer) pViews.get(Values.BUTTON_LINE_3_DRAWABLE));
			}

			setOnClickListener(button3, pViews, Values.BUTTON_LINE_3_ACTION);

			tableRowButton3.setVisibility(View.VISIBLE);
		}
		else
		{
			tableRowButton3.setVisibility(View.GONE);
		}
	}

	/**
	 * Shown by BUTTON_WITH_ICON_ACTION. The label, alpha, colour and click listener all go on the
	 * text view textViewButtonWithIcon found here each time, not on the buttonDialogWithIcon
	 * field.
	 */
	private static void buildButtonWithIcon(HashMap<Object, Object> pViews)
	{
		TableRow tableRowButtonWithIcon = (TableRow) view.findViewById(R.id.tableRowButtonWithIcon);

		TextView textViewButtonDisplayVideoOffer = (TextView) view
				.findViewById(R.id.textViewButtonWithIcon);

		if(pViews.containsKey(Values.BUTTON_WITH_ICON_ACTION))
		{
			// Writes into imageViewIcon, the main icon that buildMainImage filled earlier,
			// replacing DRAWABLE's image. The icon row still shows only when DRAWABLE is present.
			if(pViews.containsKey(Values.BUTTON_WITH_ICON_DRAWABLE))
			{
				imageViewIcon.setImageResource((Integer) pViews.get(Values.BUTTON_WITH_ICON_DRAWABLE));
			}

			// There is no containsKey check: an absent label reads as null, matches neither type
			// and leaves the layout's text.
			if(pViews.get(Values.BUTTON_WITH_ICON_LABEL) instanceof Integer)
			{
				textViewButtonDisplayVideoOffer.setText(activity.getResources().getString(
						(Integer) pViews.get(Values.BUTTON_WITH_ICON_LABEL)));
			}
			else if(pViews.get(Values.BUTTON_WITH_ICON_LABEL) instanceof String)
			{
				textViewButtonDisplayVideoOffer.setText((String) pViews.get(Values.BUTTON_WITH_ICON_LABEL));
			}

			if(pViews.containsKey(Values.BUTTON_WITH_ICON_ALPHA))
			{
				textViewButtonDisplayVideoOffer.setAlpha((Float) pViews.get(Values.BUTTON_WITH_ICON_ALPHA));
			}

			if(pViews.containsKey(Values.BUTTON_WITH_ICON_TEXT_COLOR))
			{
				if(pViews.get(Values.BUTTON_WITH_ICON_TEXT_COLOR) instanceof Integer)
				{
					textViewButtonDisplayVideoOffer.setTextColor((Integer) pViews
							.get(Values.BUTTON_WITH_ICON_TEXT_COLOR));
				}
				else if(pViews.get(Values.BUTTON_WITH_ICON_TEXT_COLOR) instanceof String)
				{
					textViewButtonDisplayVideoOffer.setTextColor(Color.parseColor((String) pViews
							.get(Values.BUTTON_WITH_ICON_TEXT_COLOR)));
				}
			}

			setOnClickListener(textViewButtonDisplayVideoOffer, pViews, Values.BUTTON_WITH_ICON_ACTION);

			tableRowButtonWithIcon.setVisibility(View.VISIBLE);
		}
		else
		{
			tableRowButtonWithIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * Shown by BUTTON_CLOSE_ACTION. The alpha is unboxed into a float, so a non-Float value fails
	 * the cast. The drawable becomes the image button's background.
	 */
	private static void buildButtonClose(HashMap<Object, Object> pViews)
	{
		ImageButton imageButtonClose = (ImageButton) view.findViewById(R.id.imageButtonClose);

		if(pViews.containsKey(Values.BUTTON_CLOSE_ACTION))
		{
			if(pViews.containsKey(Values.BUTTON_CLOSE_ALPHA))
			{
				float alpha = (Float) pViews.get(Values.BUTTON_CLOSE_ALPHA);

				imageButtonClose.setAlpha(alpha);
			}

			if(pViews.containsKey(Values.BUTTON_CLOSE_DRAWABLE))
			{
				imageButtonClose.setBackgroundResource((Integer) pViews.get(Values.BUTTON_CLOSE_DRAWABLE));
			}

			setOnClickListener(imageButtonClose, pViews, Values.BUTTON_CLOSE_ACTION);

			imageButtonClose.setVisibility(View.VISIBLE);
		}
		else
		{
			imageButtonClose.setVisibility(View.GONE);
		}
	}

	/**
	 * Follows the same label-keyed rules as the large buttons, on its own table row.
	 */
	private static void buildButtonFacebook(HashMap<Object, Object> pViews)
	{
		TableRow tableRowButtonFacebook = (TableRow) view.findViewById(R.id.tableRowButtonFacebook);

		if(pViews.containsKey(Values.BUTTON_FACEBOOK_LABEL))
		{
			if(pViews.get(Values.BUTTON_FACEBOOK_LABEL) instanceof Integer)
			{
				buttonFacebook.setText(activity.getResources().getString(
						(Integer) pViews.get(Values.BUTTON_FACEBOOK_LABEL)));
			}
			else if(pViews.get(Values.BUTTON_FACEBOOK_LABEL) instanceof String)
			{
				buttonFacebook.setText((String) pViews.get(Values.BUTTON_FACEBOOK_LABEL));
			}

			if(pViews.containsKey(Values.BUTTON_FACEBOOK_ALPHA))
			{
				buttonFacebook.setAlpha((Float) pViews.get(Values.BUTTON_FACEBOOK_ALPHA));
			}

			if(pViews.containsKey(Values.BUTTON_FACEBOOK_TEXT_COLOR))
			{
				if(pViews.get(Values.BUTTON_FACEBOOK_TEXT_COLOR) instanceof Integer)
				{
					buttonFacebook.setTextColor((Integer) pViews.get(Values.BUTTON_FACEBOOK_TEXT_COLOR));
				}
				else if(pViews.get(Values.BUTTON_FACEBOOK_TEXT_COLOR) instanceof String)
				{
					buttonFacebook.setTextColor(Color.parseColor((String) pViews
							.get(Values.BUTTON_FACEBOOK_TEXT_COLOR)));
				}
			}

			if(pViews.containsKey(Values.BUTTON_FACEBOOK_DRAWABLE))
			{
				buttonFacebook.setBackgroundResource((Integer) pViews.get(Values.BUTTON_FACEBOOK_DRAWABLE));
			}

			setOnClickListener(buttonFacebook, pViews, Values.BUTTON_FACEBOOK_ACTION);

			tableRowButtonFacebook.setVisibility(View.VISIBLE);
		}
		else
		{
			tableRowButtonFacebook.setVisibility(View.GONE);
		}
	}

	/**
	 * The three large buttons and the bottom button share one rule. Each is shown by its _LABEL
	 * key and styled from its _ALPHA, _TEXT_COLOR and _DRAWABLE keys, and a click runs its _ACTION
	 * and then dismisses under the usual rule.
	 */
	private static void buildButtonLarge1(HashMap<Object, Object> pViews)
	{
		TableRow tableRowButtonLarge1 = (TableRow) view.findViewById(R.id.tableRowButtonLarge1);

		if(pViews.containsKey(Values.BUTTON_LARGE_1_LABEL))
		{
			if(pViews.get(Values.BUTTON_LARGE_1_LABEL) instanceof Integer)
			{
				buttonLarge1.setText(activity.getResources().getString(
						(Integer) pViews.get(Values.BUTTON_LARGE_1_LABEL)));
			}
			else if(pViews.get(Values.BUTTON_LARGE_1_LABEL) instanceof String)
			{
				buttonLarge1.setText((String) pViews.get(Values.BUTTON_LARGE_1_LABEL));
			}

			if(pViews.containsKey(Values.BUTTON_LARGE_1_ALPHA))
			{
				buttonLarge1.setAlpha((Float) pViews.get(Values.BUTTON_LARGE_1_ALPHA));
			}

			if(pViews.containsKey(Values.BUTTON_LARGE_1_TEXT_COLOR))
			{
				if(pViews.get(Values.BUTTON_LARGE_1_TEXT_COLOR) instanceof Integer)
				{
					buttonLarge1.setTextColor((Integer) pViews.get(Values.BUTTON_LARGE_1_TEXT_COLOR));
				}
				else if(pViews.get(Values.BUTTON_LARGE_1_TEXT_COLOR) instanceof String)
				{
					buttonLarge1.setTextColor(Color.parseColor((String) pViews
							.get(Values.BUTTON_LARGE_1_TEXT_COLOR)));
				}
			}

			if(pViews.containsKey(Values.BUTTON_LARGE_1_DRAWABLE))
			{
				buttonLarge1.setBackgroundResource((Integer) pViews.get(Values.BUTTON_LARGE_1_DRAWABLE));
			}

			setOnClickListener(buttonLarge1, pViews, Values.BUTTON_LARGE_1_ACTION);

			tableRowButtonLarge1.setVisibility(View.VISIBLE);
		}
		else
		{
			tableRowButtonLarge1.setVisibility(View.GONE);
		}
	}

	private static void buildButtonLarge2(HashMap<Object, Object> pViews)
	{
		TableRow tableRowButtonLarge2 = (TableRow) view.findViewById(R.id.tableRowButtonLarge2);

		if(pViews.containsKey(Values.BUTTON_LARGE_2_LABEL))
		{
			if(pViews.get(Values.BUTTON_LARGE_2_LABEL) instanceof Integer)
			{
				buttonLarge2.setText(activity.getResources().getString(
						(Integer) pViews.get(Values.BUTTON_LARGE_2_LABEL)));
			}
			else if(pViews.get(Values.BUTTON_LARGE_2_LABEL) instanceof String)
			{
				buttonLarge2.setText((String) pViews.get(Values.BUTTON_LARGE_2_LABEL));
			}

			if(pViews.containsKey(Values.BUTTON_LARGE_2_ALPHA))
			{
				buttonLarge2.setAlpha((Float) pViews.get(Values.BUTTON_LARGE_2_ALPHA));
			}

			if(pViews.containsKey(Values.BUTTON_LARGE_2_TEXT_COLOR))
			{
				if(pViews.get(Values.BUTTON_LARGE_2_TEXT_COLOR) instanceof Integer)
				{
					buttonLarge2.setTextColor((Integer) pViews.get(Values.BUTTON_LARGE_2_TEXT_COLOR));
				}
				else if(pViews.get(Values.BUTTON_LARGE_2_TEXT_COLOR) instanceof String)
				{
					buttonLarge2.setTextColor(Color.parseColor((String) pViews
							.get(Values.BUTTON_LARGE_2_TEXT_COLOR)));
				}
			}

			if(pViews.containsKey(Values.BUTTON_LARGE_2_DRAWABLE))
			{
				buttonLarge2.setBackgroundResource((Integer) pViews.get(Values.BUTTON_LARGE_2_DRAWABLE));
			}

			setOnClickListener(buttonLarge2, pViews, Values.BUTTON_LARGE_2_ACTION);

			tableRowButtonLarge2.setVisibility(View.VISIBLE);
		}
		else
		{
			tableRowButtonLarge2.setVisibility(View.GONE);
		}
	}

	private static void buildButtonLarge3(HashMap<Object, Object> pViews)
	{
		TableRow tableRowButtonLarge3 = (TableRow) view.findViewById(R.id.tableRowButtonLarge3);

		if(pViews.containsKey(Values.BUTTON_LARGE_3_LABEL))
		{
			if(pViews.get(Values.BUTTON_LARGE_3_LABEL) instanceof Integer)
			{
				buttonLarge3.setText(activity.getResources().getString(
						(Integer) pViews.get(Values.BUTTON_LARGE_3_LABEL)));
			}
			else if(pViews.get(Values.BUTTON_LARGE_3_LABEL) instanceof String)
			{
				buttonLarge3.setText((String) pViews.get(Values.BUTTON_LARGE_3_LABEL));
			}

			if(pViews.containsKey(Values.BUTTON_LARGE_3_ALPHA))
			{
				buttonLarge3.setAlpha((Float) pViews.get(Values.BUTTON_LARGE_3_ALPHA));
			}

			if(pViews.containsKey(Values.BUTTON_LARGE_3_TEXT_COLOR))
			{
				if(pViews.get(Values.BUTTON_LARGE_3_TEXT_COLOR) instanceof Integer)
				{
					buttonLarge3.setTextColor((Integer) pViews.get(Values.BUTTON_LARGE_3_TEXT_COLOR));
				}
				else if(pViews.get(Values.BUTTON_LARGE_3_TEXT_COLOR) instanceof String)
				{
					buttonLarge3.setTextColor(Color.parseColor((String) pViews
							.get(Values.BUTTON_LARGE_3_TEXT_COLOR)));
				}
			}

			if(pViews.containsKey(Values.BUTTON_LARGE_3_DRAWABLE))
			{
				buttonLarge3.setBackgroundResource((Integer) pViews.get(Values.BUTTON_LARGE_3_DRAWABLE));
			}

			setOnClickListener(buttonLarge3, pViews, Values.BUTTON_LARGE_3_ACTION);

			tableRowButtonLarge3.setVisibility(View.VISIBLE);
		}
		else
		{
			tableRowButtonLarge3.setVisibility(View.GONE);
		}
	}

	/**
	 * TEXT_EXTRA goes through the same click wrapper as the buttons. A tap therefore dismisses the
	 * dialog unless DO_NOT_DISMISS_ME_IN_YOUR_ACTION holds TEXT_EXTRA_ACTION. This part has no
	 * drawable key.
	 */
	private static void buildTextExtra(HashMap<Object, Object> pViews)
	{
		TableRow tableRowTextViewExtra = (TableRow) view.findViewById(R.id.tableRowTextViewExtra2);

		if(pViews.containsKey(Values.TEXT_EXTRA))
		{
			if(pViews.get(Values.TEXT_EXTRA) instanceof Integer)
			{
				textViewExtra2.setText(activity.getResources().getText(
						(Integer) pViews.get(Values.TEXT_EXTRA)));
			}
			else if(pViews.get(Values.TEXT_EXTRA) instanceof String)
			{
				textViewExtra2.setText((String) pViews.get(Values.TEXT_EXTRA));
			}

			if(pViews.containsKey(Values.TEXT_EXTRA_ALPHA))
			{
				textViewExtra2.setAlpha((Float) pViews.get(Values.TEXT_EXTRA_ALPHA));
			}

			if(pViews.containsKey(Values.TEXT_EXTRA_COLOR))
			{
				if(pViews.get(Values.TEXT_EXTRA_COLOR) instanceof Integer)
				{
					textViewExtra2.setTextColor((Integer) pViews.get(Values.TEXT_EXTRA_COLOR));
				}
				else if(pViews.get(Values.TEXT_EXTRA_COLOR) instanceof String)
				{
					textViewExtra2.setTextColor(Color.parseColor((String) pViews.get(Values.TEXT_EXTRA_COLOR)));
				}
			}

			setOnClickListener(textViewExtra2, pViews, Values.TEXT_EXTRA_ACTION);

			tableRowTextViewExtra.setVisibility(View.VISIBLE);
		}
		else
		{
			tableRowTextViewExtra.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Runs last of all the builders, just before ON_BUILD_LISTENER.
	 */
	private static void buildBottomButton(HashMap<Object, Object> pViews)
	{
		TableRow tableRowButtonBottom = (TableRow) view.findViewById(R.id.tableRowBottomButton);

		if(pViews.containsKey(Values.BUTTON_BOTTOM_LABEL))
		{
			if(pViews.get(Values.BUTTON_BOTTOM_LABEL) instanceof Integer)
			{
				buttonBottom.setText(activity.getResources().getString(
						(Integer) pViews.get(Values.BUTTON_BOTTOM_LABEL)));
			}
			else if(pViews.get(Values.BUTTON_BOTTOM_LABEL) instanceof String)
			{
				buttonBottom.setText((String) pViews.get(Values.BUTTON_BOTTOM_LABEL));
			}

			if(pViews.containsKey(Values.BUTTON_BOTTOM_ALPHA))
			{
				buttonBottom.setAlpha((Float) pViews.get(Values.BUTTON_BOTTOM_ALPHA));
			}

			if(pViews.containsKey(Values.BUTTON_BOTTOM_TEXT_COLOR))
			{
				if(pViews.get(Values.BUTTON_BOTTOM_TEXT_COLOR) instanceof Integer)
				{
					buttonBottom.setTextColor((Integer) pViews.get(Values.BUTTON_BOTTOM_TEXT_COLOR));
				}
				else if(pViews.get(Values.BUTTON_BOTTOM_TEXT_COLOR) instanceof String)
				{
					buttonBottom.setTextColor(Color.parseColor((String) pViews
							.get(Values.BUTTON_BOTTOM_TEXT_COLOR)));
				}
			}

			if(pViews.containsKey(Values.BUTTON_BOTTOM_DRAWABLE))
			{
				buttonBottom.setBackgroundResource((Integer) pViews.get(Values.BUTTON_BOTTOM_DRAWABLE));
			}

			setOnClickListener(buttonBottom, pViews, Values.BUTTON_BOTTOM_ACTION);

			tableRowButtonBottom.setVisibility(View.VISIBLE);
		}
		else
		{
			tableRowButtonBottom.setVisibility(View.GONE);
		}
	}
	

	/**
	 * Replaces any listener already on the view. Every click follows one sequence: guard, notify
	 * MainMenu, run the mapped View.OnClickListener, then dismiss unless told not to.
	 */
	private static void setOnClickListener(View pButton, final HashMap<Object, Object> pViews,
			final Values pViewType)
	{

		pButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View arg0)
			{
				// Checked on each click rather than at build time, because the activity can start
				// finishing while the dialog is open. A click rejected here neither runs the
				// action nor dismisses.
				if(MainMenu.isRequestedNewWindow(activity) || activity == null || activity.isFinishing())
				{
					return;
				}

				MainMenu.hasButtonClicked();

				View.OnClickListener pAction = null;

				// The value must be a View.OnClickListener. A missing key leaves pAction null, and
				// only the dismissal runs.
				if(pViews.containsKey(pViewType))
				{
					pAction = ((View.OnClickListener) pViews.get(pViewType));
				}

				// Captured before the action runs, so the code below can tell whether the action
				// replaced or closed the dialog.
				final Dialog clickedDialog = dialog;

				if(pAction != null)
				{
					pAction.onClick(arg0);
				}

				// An action that opened another dialog has already closed this one and set a new
				// shared dialog; one that called closeDialog left it null. Either way the
				// reference changed, and returning here keeps any new dialog open. Example: an
				// action that calls showLoading leaves the loading dialog on screen.
				if(dialog != clickedDialog)
				{
					return;
				}

				if(pViews.containsKey(Values.DO_NOT_DISMISS_ME_IN_YOUR_ACTION))
				{
					if(pViews.get(Values.DO_NOT_DISMISS_ME_IN_YOUR_ACTION) != pViewType)
					{
						closeDialog();
					}
				}
				else
				{
					// closeDialog nulls the views right after the action. When the dismiss
					// listener runs later, the shared dialog is already null, so its own clearing
					// is skipped.
					closeDialog();
				}
			}
		});
	}

	/**
	 * Shows a simple dialog in "loading mode".
	 * 
	 * */
	public static void showLoading(Context pContext, boolean pCancelable, final OnCancelListener listener,
			final OnDismissListener pDismissAction)
	{
		// Unlike showComplexInfoDialogWithIcon, nothing here is posted to the UI thread:
		// inflation, construction and show all run on the calling thread. Failures are logged to
		// Crashlytics and swallowed.
		try
		{
			// Also nulls the complex dialog's cached views, so those getters return null while a
			// loading dialog shows.
			closeDialog();

			// Inflated before the dialog exists so the close control below can be wired before
			// show(); onCreate only attaches the view.
			final View loadingDialogView = View.inflate(pContext, R.layout.dialog_loading_cards, null);

			// This does not go through build(). It closes any current dialog and takes over the
			// shared dialog reference, so a later closeDialog() dismisses this loading dialog.
			dialog = new Dialog(pContext, R.style.DialogMakerTheme)
			{
				@Override
				protected void onCreate(Bundle savedInstanceState)
				{
					super.onCreate(savedInstanceState);

					setContentView(loadingDialogView);
				}
			};

			SmartLayoutTextView imageButtonClose = (SmartLayoutTextView) loadingDialogView
					.findViewById(R.id.imageButtonClose);

			// A non-cancelable loading dialog hides its close control, and setCancelable(false)
			// below also stops the back key. Only closeDialog or a direct dismiss ends it.
			if(pCancelable == false)
			{
				imageButtonClose.setVisibility(View.GONE);
			}
			else
			{
				imageButtonClose.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v)
					{
						try
						{
							if(dialog != null)
							{
								// Acts on whatever the shared field holds at tap time. cancel()
								// calls the OnCancelListener and then dismisses, so the dismiss
								// action below runs as well.
								dialog.cancel();
							}
						}
						catch(Exception e)
						{
							e.printStackTrace();
							Crashlytics.logException(e);
						}
					}
				});
			}

			dialog.setCancelable(pCancelable);

			// Touching outside never cancels a loading dialog, even when pCancelable is true.
			dialog.setCanceledOnTouchOutside(false);

			// A null listener is accepted and simply leaves no cancel callback.
			dialog.setOnCancelListener(listener);

			dialog.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog)
				{
					try
					{
						if(pDismissAction != null)
						{
							pDismissAction.onDismiss(dialog);
						}

						// The shared frame animation is stopped after the caller's dismiss action,
						// even if that action is null. This listener runs later than dismiss(), so
						// when a newer loading dialog has replaced this one, the active animation
						// is that dialog's and is left running.
						if(DialogMaker.dialog == null || DialogMaker.dialog == dialog
								|| DialogMaker.dialog.findViewById(R.id.loadingCardsView) == null)
						{
							ViewAnimator.stopActiveFrameAnimation();
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
						Crashlytics.logException(e);
					}
				}
			});

			dialog.setOnShowListener(new OnShowListener()
			{

				@Override
				public void onShow(DialogInterface dialog)
				{
					try
					{
						if(DialogMaker.dialog != null && DialogMaker.dialog.getWindow() != null)
						{
							// Clears the flag on whatever the shared field holds at show time,
							// which is this dialog unless a newer one has replaced it.
							DialogMaker.dialog.getWindow().clearFlags(LayoutParams.FLAG_NOT_FOCUSABLE);
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
						Crashlytics.logException(e);
					}
				}
			});

			// The same window sequence as the complex dialog, except that here the window is
			// null-checked before the flag calls.
			ImmersiveUtil.hideSystemUI(dialog.getWindow());

			if(dialog.getWindow() != null)
			{
				dialog.getWindow().setFlags(LayoutParams.FLAG_NOT_FOCUSABLE, LayoutParams.FLAG_NOT_FOCUSABLE);
				dialog.getWindow().getDecorView()
						.setSystemUiVisibility(dialog.getWindow().getDecorView().getSystemUiVisibility());
			}

			dialog.show();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	
	/**
	 * Shows a simple dialog in "loading mode".
	 * */
	public static void showSimpleLoading(final Context pContext,final Object pMessage, final boolean pCancelable, final OnCancelListener listener)
	{
		// Runs entirely on the calling thread like showLoading, but has no close control and no
		// dismiss listener. pMessage may be null, an Integer string id or a String.
		try
		{	
			closeDialog();

			final View loadingDialogView = View.inflate(pContext, R.layout.dialog_simple_loading, null);
			
			dialog = new Dialog(pContext, R.style.DialogMakerTheme)
			{	
				@SuppressLint("InflateParams")
				@Override
				protected void onCreate(Bundle savedInstanceState)
				{
					super.onCreate(savedInstanceState);

					// The message view is filled inside onCreate, so the text takes effect when
					// show() first runs, not at this call.
					SmartLayoutTextView textViewMessage = (SmartLayoutTextView) loadingDialogView
							.findViewById(R.id.textViewMessage);
					
					if(pMessage == null)
					{
						textViewMessage.setText(pContext.getString(R.string.loading));	
					}
					else if(pMessage instanceof Integer)
					{
						textViewMessage.setText((Integer)pMessage);	
					}
					else if(pMessage instanceof String)
					{
						textViewMessage.setText(String.valueOf(pMessage));					
					}
					
					// The bitmap is decoded each time this dialog is created.
					Bitmap thinkingBitmap = BitmapFactory.decodeResource(pContext.getResources(),R.drawable.thinking);			
					
					// Set up as one line of four columns holding four frames, with a total
					// duration of 500 ms.
					SpriteEntity animatedFrames = new SpriteEntity();
					animatedFrames.setBitmap(thinkingBitmap);
					animatedFrames.setColumns(4);
					animatedFrames.setLines(1);
					animatedFrames.setTotalBitmapFrames(4);
					animatedFrames.setTotalDuration(500L);
					
					SpriteEntity[] animatedVariantFrames = new SpriteEntity[] {animatedFrames};
					
					SpriteAnimation spriteAnimation = new SpriteAnimation(animatedVariantFrames);
					// Looped, so the animation does not stop by itself after its 500 ms.
					spriteAnimation.setLoop(true);
					
					// The tile size is read only after the bitmap, columns and lines are set on
					// the entity.
					LinearLayout.LayoutParams layoutParamns = new LinearLayout.LayoutParams(animatedFrames.getTileWidth(), animatedFrames.getTileHeight());

					SpriteView processingHandSpriteView = (SpriteView) loadingDialogView.findViewById(R.id.spriteViewSimpleLoading);

					processingHandSpriteView.setLayoutParams(layoutParamns);
					processingHandSpriteView.setAnimation(spriteAnimation);
					
					spriteAnimation.startAnimation();
					
					if(pMessage == null)
					{
						textViewMessage.setText(pContext.getString(R.string.please_wait));	
					}
					else if(pMessage instanceof Integer)
					{
						textViewMessage.setText(pContext.getString((Integer)pMessage));	
					}
					else if(pMessage instanceof String)
					{
						textViewMessage.setText(String.valueOf(pMessage));					
					}
					
					setContentView(loadingDialogView);
				}
			};

			// Same cancel rules as showLoading: the back key follows pCancelable, and a touch
			// outside never cancels.
			dialog.setCancelable(pCancelable);

			dialog.setCanceledOnTouchOutside(false);

			dialog.setOnCancelListener(listener);

			dialog.setOnShowListener(new OnShowListener()
			{
				@Override
				public void onShow(DialogInterface dialog)
				{
					if(DialogMaker.dialog != null && DialogMaker.dialog.getWindow() != null)
					{
						DialogMaker.dialog.getWindow().clearFlags(LayoutParams.FLAG_NOT_FOCUSABLE);
					}
				}
			});

			ImmersiveUtil.hideSystemUI(dialog.getWindow());
			dialog.getWindow().setFlags(LayoutParams.FLAG_NOT_FOCUSABLE, LayoutParams.FLAG_NOT_FOCUSABLE);
			dialog.getWindow().getDecorView()
					.setSystemUiVisibility(dialog.getWindow().getDecorView().getSystemUiVisibility());

			dialog.show();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}
	
	/**
	 * Sets the title of the simple loading dialog.
	 * 
	 * @param pObject can be a String or a Integer (String Resource)
	 * */
	public static void setSimpleLoadingTitle(Object pObject)
	{
		// Looks the view up in whatever the shared dialog currently shows, so it reaches the
		// simple loading dialog only while that dialog is current. The text is set directly on the
		// calling thread. With no dialog nothing happens, and a value other than an Integer or a
		// String, null included, is ignored.
		if(dialog != null)
		{
			SmartLayoutTextView textViewTitle = (SmartLayoutTextView) dialog.findViewById(R.id.textViewTitle);
			
			if(pObject instanceof Integer)
			{
				textViewTitle.setText((Integer)pObject);	
			}
			else if(pObject instanceof String)
			{
				textViewTitle.setText(String.valueOf(pObject));					
			}
		}
	}
	
	/**
	 * Sets a message to simple loading dialog
	 * 
	 * @param pObject can be a String or a Integer (String Resource)
	 * */
	public static void setSimpleLoadingMessage(Object pObject)
	{
		// The view is found in the content that showSimpleLoading attaches in onCreate during
		// show(). The new text replaces whatever onCreate set.
		if(dialog != null)
		{
			SmartLayoutTextView textViewMessage = (SmartLayoutTextView) dialog.findViewById(R.id.textViewMessage);
			
			if(pObject instanceof Integer)
			{
				textViewMessage.setText((Integer)pObject);	
			}
			else if(pObject instanceof String)
			{
				textViewMessage.setText(String.valueOf(pObject));					
			}
		}
	}

	/**
	 * May return a dismissed dialog: user dismissals do not null it, and the loading dialogs never
	 * clear it. It is null only before any show or after closeDialog.
	 */
	public static Dialog getDialog()
	{
		return dialog;
	}

	/**
	 * Each getter returns what its field holds right now: a view of the current complex dialog, or
	 * null after closeDialog or after that dialog is dismissed.
	 */
	public static TextView getTextViewTitle()
	{
		return textViewTitle;
	}

	/**
	 * Each setter only repoints the static field. The next build() overwrites it, but a
	 * replacement set between build() and onCreate, for example from pRunnable, is the view the
	 * builders then fill.
	 */
	public static void setTextViewTitle(TextView pTextViewTitle)
	{
		textViewTitle = pTextViewTitle;
	}

	public static EditText getEditTextLine1()
	{
		return editTextLine1;
	}

	public static void setEditTextLine1(EditText pEditTextLine1)
	{
		editTextLine1 = pEditTextLine1;
	}

	public static ImageView getImageViewIcon()
	{
		return imageViewIcon;
	}

	public static void setImageViewIcon(ImageView pImageViewIcon)
	{
		imageViewIcon = pImageViewIcon;
	}

	/**
	 * Returns the complex dialog's sprite view, not the one inside the simple loading dialog.
	 */
	public static SpriteView getAnimatedViewDialog()
	{
		return spriteView;
	}

	public static void setAnimatedViewDialog(SpriteView pAnimatedViewDialog)
	{
		spriteView = pAnimatedViewDialog;
	}

	public static TextView getTextViewExtraIcon()
	{
		return textViewExtraIcon;
	}

	public static void setTextViewExtraIcon(TextView pTextViewExtraIcon)
	{
		textViewExtraIcon = pTextViewExtraIcon;
	}

	public static TextView getTextViewExtraToRightOfIcon()
	{
		return textViewExtraToRightOfIcon;
	}

	public static void setTextViewExtraToRightOfIcon(TextView pTextViewExtraToRightOfIcon)
	{
		textViewExtraToRightOfIcon = pTextViewExtraToRightOfIcon;
	}

	public static TextView getTextViewExtraToLeftOfIcon()
	{
		return textViewExtraToLeftOfIcon;
	}

	public static void setTextViewExtraToLeftOfIcon(TextView pTextViewExtraToLeftOfIcon)
	{
		textViewExtraToLeftOfIcon = pTextViewExtraToLeftOfIcon;
	}

	public static TextView getTextViewDescription()
	{
		return textViewDescription;
	}

	public static void setTextViewDescription(TextView pTextViewDescription)
	{
		textViewDescription = pTextViewDescription;
	}

	public static TextView getTextViewExtra()
	{
		return textViewExtra;
	}

	public static void setTextViewExtra(TextView pTextViewExtra)
	{
		textViewExtra = pTextViewExtra;
	}

	public static TextView getButton()
	{
		return button;
	}

	public static void setButton(TextView pButton)
	{
		button = pButton;
	}

	public static TextView getButtonExtra()
	{
		return buttonExtra;
	}

	public static void setButtonExtra(TextView pButtonExtra)
	{
		buttonExtra = pButtonExtra;
	}

	public static TextView getButton2()
	{
		return button2;
	}

	public static void setButton2(TextView pButton2)
	{
		button2 = pButton2;
	}

	public static TextView getButton3()
	{
		return button3;
	}

	public static void setButton3(TextView pButton3)
	{
		button3 = pButton3;
	}

	/**
	 * Returns the layout that carries the pressed-alpha effect; clicks on the icon button go to
	 * the text view inside it.
	 */
	public static RelativeLayout getButtonDialogWithIcon()
	{
		return buttonDialogWithIcon;
	}

	public static void setButtonDialogWithIcon(RelativeLayout pButtonDialogWithIcon)
	{
		buttonDialogWithIcon = pButtonDialogWithIcon;
	}

	public static TextView getButtonLarge1()
	{
		return buttonLarge1;
	}

	public static void setButtonLarge1(TextView pButtonLarge1)
	{
		buttonLarge1 = pButtonLarge1;
	}

	public static TextView getButtonLarge2()
	{
		return buttonLarge2;
	}

	public static void setButtonLarge2(TextView pButtonLarge2)
	{
		buttonLarge2 = pButtonLarge2;
	}

	public static TextView getButtonLarge3()
	{
		return buttonLarge3;
	}

	public static void setButtonLarge3(TextView pButtonLarge3)
	{
		buttonLarge3 = pButtonLarge3;
	}

	public static TextView getTextViewExtra2()
	{
		return textViewExtra2;
	}

	public static void setTextViewExtra2(TextView pTextViewExtra2)
	{
		textViewExtra2 = pTextViewExtra2;
	}

	public static ImageButton getImageButtonClose()
	{
		return imageButtonClose;
	}

	public static void setImageButtonClose(ImageButton pImageButtonClose)
	{
		imageButtonClose = pImageButtonClose;
	}

	public static TextView getTextViewExtraBellowIcon()
	{
		return textViewExtraBellowIcon;
	}

	public static void setTextViewExtraBellowIcon(TextView pTextViewExtraBellowIcon)
	{
		textViewExtraBellowIcon = pTextViewExtraBellowIcon;
	}

	/**
	 * Never cleared on close, so it returns the last activity passed to
	 * showComplexInfoDialogWithIcon; the loading dialogs do not change it.
	 */
	public static Activity getActivity()
	{
		return activity;
	}

	/**
	 * Nulls the cached view references so that the getters do not reach a closed dialog's views.
	 * pClearDialog decides whether the dialog reference goes too: closeDialog passes true, while
	 * the complex dialog's dismiss listener passes false and leaves getDialog pointing at the
	 * dismissed dialog. activity is not touched.
	 */
	private static void clearVariables(boolean pClearDialog)
	{
		view = null;

		textViewTitle = null;

		editTextLine1 = null;

		textViewTopText = null;

		imageViewIcon = null;

		spriteView = null;

		textViewExtraIcon = null;

		textViewExtraBellowIcon = null;

		textViewExtraToRightOfIcon = null;

		textViewExtraToLeftOfIcon = null;

		textViewDescription = null;

		textViewExtra = null;

		button = null;

		buttonExtra = null;

		button2 = null;

		button3 = null;

		buttonDialogWithIcon = null;

		textViewExtra2 = null;

		buttonLarge1 = null;

		buttonLarge2 = null;

		buttonLarge3 = null;

		textViewExtraBellowIcon = null;

		imageButtonClose = null;

		tableLayoutDialogMaker = null;

		if(pClearDialog)
		{
			dialog = null;
		}
	}

	/**
	 * Dismisses the current dialog, if any, and swallows any exception from dismiss() without
	 * logging it. The finally block clears the views and the dialog reference in every case, so
	 * getDialog() returns null afterwards and the dismiss listener, which runs later, finds the
	 * reference already null.
	 */
	public static void closeDialog()
	{
		try
		{
			if(dialog != null)
			{
				dialog.dismiss();
			}
		}
		catch(Exception e)
		{
			
		}
		finally
		{
			clearVariables(true);
		}
	}
}
