/*
 * Drives property animations on Android views: button press bounces, fades, colour and number
 * tweens, looping image frames, and enter and exit transitions for several menu screens. Most
 * entry points return early once the activity reference is gone. When DeviceInfoHelper reports
 * power-save mode, they skip the animation and either do nothing or pass the end callback straight
 * to executeOnEndAnimation. Multi-property animations are built by defineAnimatorSet from a
 * property-name array plus a map of start/end value arrays, and completion is observed through
 * listeners from buildAnimationListener. Those listeners update the static isAnimationPlaying flag
 * and use the id lists filled by hideViewsForAnimation to reveal views when an animation starts
 * and disable them until it ends.
 */
package com.galrelio.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrelio.menu.MainMenu;
import com.galrelio.util.DeviceInfoHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each instance holds one activity and its own state: hidden and disabled view ids, the start/end
 * alternation flag and the frame counter. The frame animator and the playing flag are static, so
 * every instance shares them.
 */
public class ViewAnimator
{
	/**
	 * Set by the constructor and cleared by destroy; while it is null, most public methods return
	 * without animating, and listener callbacks skip their runnables.
	 */
	private Activity							activity	 = null;

	/**
	 * Static, so stopActiveFrameAnimation can reach a frame animation started from any instance,
	 * but only the most recent one.
	 */
	private static ValueAnimator				framesValueAnimator;

	/**
	 * Ids of views to disable while an animation runs; after hideViewsForAnimation it is the same
	 * list object as hiddenViews, and it keeps those ids after showHiddenViews gives hiddenViews a
	 * fresh list.
	 */
	private List<Integer>						disabledViews = new ArrayList<Integer>();

	/**
	 * Ids of views made invisible by hideViewsForAnimation; showHiddenViews replaces the list
	 * after revealing them, so each recorded view is revealed once.
	 */
	private List<Integer>						hiddenViews = new ArrayList<Integer>();

	/**
	 * Shared by all instances: listeners set it on start and repeat (the number counter also sets
	 * it on every tick) and clear it on end and cancel, as does executeOnEndAnimation.
	 */
	public static boolean						isAnimationPlaying	= false;

	/**
	 * True between an accepted start animation and the next accepted end animation; only
	 * canPlayAnimation reads or flips it.
	 */
	private boolean								hasPlayedStartAnimation	= false;

	/**
	 * Index of the next frame for startFramesAnimation; it is never reset between calls, so a new
	 * frame animation on the same instance carries on from the previous value, wrapping if it is
	 * past the new array's length.
	 */
	private int									counter = 0;

	public ViewAnimator(Activity pActivity)
	{
		activity = pActivity;
	}

	/**
	 * Afterwards, calls that check activity do nothing, and pending listeners still clear the
	 * playing flag but run no callbacks.
	 */
	public void destroy() {
		activity = null;
	}

	/**
	 * Used in place of an animation's end when none is played: it clears the playing flag even if
	 * the activity is gone, then passes the callback to runOnUiThread, which runs it at once on
	 * the UI thread or posts it from any other thread.
	 */
	private void executeOnEndAnimation(Runnable pOnEndRunnable){
		isAnimationPlaying = false;
		if(activity == null) return;
		if(pOnEndRunnable != null){
			activity.runOnUiThread(pOnEndRunnable);
		}
	}

	/**
	 * Cancelling reaches only the empty listener methods in startFramesAnimation, so the ImageView
	 * keeps whichever frame it showed last.
	 */
	public static void stopActiveFrameAnimation(){
		if(framesValueAnimator != null){
			framesValueAnimator.cancel();
		}
	}

	/**
	 * Animates translationX and translationY together, reading the first two entries of each array
	 * as start and end offsets in pixels. The callback rides on the translationY animator, the
	 * last in the set.
	 */
	public void move(final View pView, final Float[] pValuesX, final Float[] pValuesY, long pAnimationDuration, TimeInterpolator pInterpolator, final Runnable pOnAnimationEnd){
		if(activity == null) return;
		if(!DeviceInfoHelper.isPowerSaveModeEnabled(activity)){
			String [] properties = new String[] {"translationX", "translationY"};
			Map<String, Float []> mapOfValues = new HashMap<String, Float []>();
			mapOfValues.put(properties[0], pValuesX);
			mapOfValues.put(properties[1], pValuesY);
			AnimatorSet set = defineAnimatorSet(pView, properties, mapOfValues, buildAnimationListener(null, pOnAnimationEnd, null, null), pInterpolator);
			set.setDuration(pAnimationDuration);
			set.start();
		}
		else{
			executeOnEndAnimation(pOnAnimationEnd);
		}
	}

	/**
	 * Fixed 500 ms alpha tween from 0 to 1, or from 1 to 0 when fading out. It attaches no
	 * listener, so the playing flag and hidden views are untouched; in power-save mode the view
	 * keeps its current alpha.
	 */
	public void startFadeAnimation(View pView, boolean pIsFadeIn){
		if(activity == null) return;
		if(!DeviceInfoHelper.isPowerSaveModeEnabled(activity)){
			float pInitialValue = 0.0f;
			float pFinalValue = 1.0f;
			if(!pIsFadeIn){
				pInitialValue = 1.0f;
				pFinalValue = 0.0f;
			}
			ObjectAnimator animator = ObjectAnimator.ofFloat(pView, "alpha",  pInitialValue, pFinalValue);
			animator.setDuration(500).start();
		}
	}

	/**
	 * Replaces the view's click listener with a press effect. Each click shrinks the view to 90%
	 * in 100 ms and restores it in another 100 ms, and only then runs the action, about 200 ms
	 * after the tap.
	 */
	public void addScaleAnimationOnClick(final View pView, final Runnable pOnClickAction) {
		if(activity == null) return;
		pView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// While the menu reports a requested new window, clicks are ignored entirely: no
				// bounce and no action.
				if (MainMenu.isRequestedNewWindow(activity)) {
					return;
				}

				if (activity == null || activity.isFinishing()) {
					return;
				}

				// The release call below runs right after the first scale step is started, not
				// after the action, because start() returns immediately.
				MainMenu.hasButtonClicked();

				if (!DeviceInfoHelper.isPowerSaveModeEnabled(activity)) {
					// The same array is passed for X and Y so both axes scale identically; the
					// second step is launched from the first step's end callback.
					final Float[] Step1ScaleX = {1.0F, 0.9F};
					final Float[] Step2ScaleX = {0.9F, 1.0F};
					startScaleAnimation(pView, 100, Step1ScaleX, Step1ScaleX, null, new Runnable() {
						@Override
						public void run() {
							startScaleAnimation(pView, 100, Step2ScaleX, Step2ScaleX, null, pOnClickAction);
						}
					});
				} else {
					// Without the bounce, the action still runs, through runOnUiThread.
					executeOnEndAnimation(pOnClickAction);
				}

				MainMenu.hasButtonReleased(activity);
			}
		});
	}

	/**
	 * Two-step bounce without click handling: 1.0 to 0.9 in 100 ms, then back to 1.0, with the
	 * callback chained to the second step.
	 */
	public void startScaleAnimation(final View pView, final Runnable pOnAnimationEnd){
		if(activity == null) return;
		if(!DeviceInfoHelper.isPowerSaveModeEnabled(activity)){
			final Float [] Step1ScaleX = {1.0f, 0.9f};
			final Float [] Step1ScaleY = {1.0f, 0.9f};
			final Float [] Step2ScaleX = {0.9f, 1.0f};
			final Float [] Step2ScaleY = {0.9f, 1.0f};
			startScaleAnimation(pView, 100, Step1ScaleX, Step1ScaleY, null, new Runnable() {
				@Override
				public void run() {
					startScaleAnimation(pView, 100, Step2ScaleX, Step2ScaleY, null, pOnAnimationEnd);
				}
			});
		}
		else{
			executeOnEndAnimation(pOnAnimationEnd);
		}
	}

	/**
	 * Only the first two values of each array are read, as start and end scale. The listener sits
	 * on the scaleY animator, which ends together with scaleX because the set's duration applies
	 * to both.
	 */
	public void startScaleAnimation(View pView, long pAnimationDuration, Float [] pInitialScaleX, Float [] pInitialScaleY, TimeInterpolator pInterpolator, Runnable pOnAnimationEnd){
		if(activity == null) return;
		if(!DeviceInfoHelper.isPowerSaveModeEnabled(activity)){
			String [] scalingProperties = new String[] {"scaleX", "scaleY"};
			Map<String, Float []> mapOfScale = new HashMap<String, Float []>();
			mapOfScale.put(scalingProperties[0], pInitialScaleX);
			mapOfScale.put(scalingProperties[1], pInitialScaleY);
			AnimatorSet set = defineAnimatorSet(pView, scalingProperties, mapOfScale, buildAnimationListener(null, pOnAnimationEnd, null, null), pInterpolator);
			set.setDuration(pAnimationDuration);
			set.start();
		}
		else{
			executeOnEndAnimation(pOnAnimationEnd);
		}

	}

	/**
	 * ofInt with ArgbEvaluator blends the alpha, red, green and blue channels separately;
	 * interpolating the packed int directly would pass through unrelated colours. ObjectAnimator
	 * resolves the property name to a setter such as setTextColor(int). A repeat count of 0 plays
	 * once, and 1 plays twice.
	 */
	public void startColorAnimation(View pView, long pAnimationDuration, int pInitialColor, int pFinalColor, int pRepeatAmount, Interpolator pInterpolator) {
		if(activity == null) return;
		if(!DeviceInfoHelper.isPowerSaveModeEnabled(activity)){
			String viewProperty = "backgroundColor";
			if(pView instanceof TextView){
				// TextViews animate their text colour; other views use the "backgroundColor" property.
				viewProperty = "textColor";
			}
			ObjectAnimator colorAnimation = ObjectAnimator.ofInt(pView, viewProperty, pInitialColor, pFinalColor);
			colorAnimation.setDuration(pAnimationDuration);
			colorAnimation.setEvaluator(new ArgbEvaluator());
			colorAnimation.setRepeatCount(pRepeatAmount);
			colorAnimation.setInterpolator(pInterpolator);
			colorAnimation.start();
		}
	}

	/**
	 * With a linear interpolator, the colour changes at a constant rate across the duration.
	 */
	public void startColorAnimation(View pView, long pAnimationDuration, int pInitialColor, int pFinalColor, int pRepeatAmount) {
		startColorAnimation(pView, pAnimationDuration, pInitialColor, pFinalColor, pRepeatAmount, new LinearInterpolator());
	}


	/**
	 * Counts the text from the initial to the final integer. AccelerateInterpolator makes the
	 * count start slowly and speed up: 0 to 100 over 1000 ms shows about 25 at the halfway point.
	 */
	public void startAnimationNumberIncrease(final TextView pTextView, final int pInitialValue, final int pFinalValue, final long pDuration, final Runnable pOnAnimationEnd){
		if(activity == null) return;
		if(!DeviceInfoHelper.isPowerSaveModeEnabled(activity)){
			// Created and started on the UI thread, so the update listener that writes to the
			// TextView runs there.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ValueAnimator counterProgressAnimator = new ValueAnimator();
					counterProgressAnimator.setInterpolator(new AccelerateInterpolator());
					counterProgressAnimator.setIntValues(pInitialValue, pFinalValue);
					counterProgressAnimator.setDuration(pDuration);
					counterProgressAnimator.setRepeatCount(0);
					counterProgressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator valueAnimator) {
							// Kept true on every frame; the listener added below clears it when
							// the count ends.
							isAnimationPlaying = true;
							// getAnimatedValue returns an Integer because setIntValues was used,
							// so the cast is exact.
							pTextView.setText(String.valueOf((int) valueAnimator.getAnimatedValue()));
						}
					});

					counterProgressAnimator.addListener(buildAnimationListener(null, pOnAnimationEnd, null, null));

					counterProgressAnimator.start();
				}
			});
		}
		else{
			executeOnEndAnimation(pOnAnimationEnd);
		}
	}

	/**
	 * Loops in 200 ms cycles and swaps the image on each repeat until stopActiveFrameAnimation
	 * cancels it. The image first changes when the first cycle ends, 200 ms after start. At least
	 * one frame id is needed.
	 */
	public void startFramesAnimation(final ImageView pSmartLayoutImageView, final int[] pFramesId){
		if(activity == null) return;
		if(!DeviceInfoHelper.isPowerSaveModeEnabled(activity)){
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					final ImageView frames = pSmartLayoutImageView;
					// The static field holds only the newest frame animator. Starting another
					// cancels the previous one before overwriting it.
					stopActiveFrameAnimation();
					framesValueAnimator = new ValueAnimator();
					framesValueAnimator.setInterpolator(new AccelerateInterpolator());
					// The values 0 to 1 are never read; the animator only acts as a 200 ms timer
					// whose repeats drive the frames.
					framesValueAnimator.setIntValues(0, 1);
					framesValueAnimator.setDuration(200);
					// With INFINITE repeats, onAnimationEnd never fires unless the animator is
					// cancelled.
					framesValueAnimator.setRepeatCount(ValueAnimator.INFINITE);
					// Each repeat shows the next frame, wrapping around at the end
					Animator.AnimatorListener animListener = new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {
						}

						@Override
						public void onAnimationEnd(Animator animation) {
						}

						@Override
						public void onAnimationCancel(Animator animation) {
						}

						@Override
						public void onAnimationRepeat(Animator animation) {
							// With three frames, the repeats show frames 0, 1 and 2. Counter then
							// reaches 3, wraps to 0 and frame 0 shows again; counter always ends
							// one past the frame just shown.
							if(counter >= pFramesId.length){
								counter = 0;
								frames.setImageResource(pFramesId[counter]);
							}
							else{
								frames.setImageResource(pFramesId[counter]);
							}
							counter++;
						}
					};
					framesValueAnimator.addListener(animListener);
					framesValueAnimator.start();
				}
			});
		}
	}

	// Start and end animations alternate: each may only play after the other one has played
	public boolean canPlayAnimation(boolean pIsStartAnimation){
		// Trace: a start call with the flag false passes and sets it, and a second start is
		// refused. An end call passes only when the flag is true and then clears it. So start,
		// end, start is accepted, while start, start or a leading end is rejected.
		if(!pIsStartAnimation || hasPlayedStartAnimation){
			if(pIsStartAnimation || !hasPlayedStartAnimation){
				return false;
			}
			else{
				hasPlayedStartAnimation = false;
			}
		}
		else{
			hasPlayedStartAnimation = true;
		}
		return true;
	}

	/**
	 * Scales and fades each visible, non-null menu button together over 500 ms: in from 70% size
	 * and transparent, or out to 70% and transparent. It has no callback, does not go through
	 * canPlayAnimation, and does nothing in power-save mode.
	 */
	public void startAnimationOptionsMenu(final boolean pIsStartAnimation, final View pRootlayout, final View pButtonOptions, final View pButtonAchievements, final View pButtonLeaderboards, final View pButtonGameStats, final View pButtonInviteFriends){
		if(activity == null) return;
		if(!DeviceInfoHelper.isPowerSaveModeEnabled(activity)){
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String[] properties = {"scaleX", "scaleY", "alpha"};
					Map<String, Float[]> mapOfValues = new HashMap<String, Float []>();
					Float[] valuesX;
					Float[] valuesY;
					Float[] valuesAlpha;

					float finalScale = 0.7f;
					float finalAlpha = 0.0f;
					float initialAlpha = 1.0f;
					float initialScale = 1.0f;
					if(pIsStartAnimation){
						finalScale = 1.0f;
						initialScale = 0.7f;
						finalAlpha = 1.0f;
						initialAlpha = 0.0f;
					}
					valuesX = new Float[]{initialScale, finalScale};
					valuesY = new Float[]{initialScale, finalScale};
					valuesAlpha = new Float[]{initialAlpha, finalAlpha};
					// defineAnimatorSet reads the values while it builds each animator, so one map
					// serves all five buttons.
					mapOfValues.put(properties[0], valuesX);
					mapOfValues.put(properties[1], valuesY);
					mapOfValues.put(properties[2], valuesAlpha);
					if(pButtonOptions != null && pButtonOptions.getVisibility() == View.VISIBLE) {
						AnimatorSet optionsSet = defineAnimatorSet(pButtonOptions, properties, mapOfValues);
						optionsSet.setDuration(500);
						optionsSet.start();
					}
					if(pButtonAchievements != null && pButtonAchievements.getVisibility() == View.VISIBLE) {
						AnimatorSet achievementsSet = defineAnimatorSet(pButtonAchievements, properties, mapOfValues);
						achievementsSet.setDuration(500);
						achievementsSet.start();
					}

					if(pButtonLeaderboards != null && pButtonLeaderboards.getVisibility() == View.VISIBLE) {
						AnimatorSet leaderboardsSet = defineAnimatorSet(pButtonLeaderboards, properties, mapOfValues);
						leaderboardsSet.setDuration(500);
						leaderboardsSet.start();
					}

					if(pButtonGameStats != null && pButtonGameStats.getVisibility() == View.VISIBLE) {
						AnimatorSet gameStatsSet = defineAnimatorSet(pButtonGameStats, properties, mapOfValues);
						gameStatsSet.setDuration(500);
						gameStatsSet.start();
					}

					if(pButtonInviteFriends != null && pButtonInviteFriends.getVisibility() == View.VISIBLE) {
						AnimatorSet inviteFriendsSet = defineAnimatorSet(pButtonInviteFriends, properties, mapOfValues);
						inviteFriendsSet.setDuration(500);
						inviteFriendsSet.start();
					}
				}
			});
		}
	}

	/**
	 * Returns without running the callback when canPlayAnimation rejects the call. The alternation
	 * is checked before power-save mode, so it advances even when nothing animates.
	 */
	public void startAnimationGameSelection(final boolean pIsStartAnimation, final View pTextViewGameTypeSelection,
									  final View pButtonOpenBuraco, final View pButtonClosedBuraco, final View pButtonClosedBuracoSTBL, final Runnable pOnAnimationEnd){
		if(activity == null) return;
		if(!canPlayAnimation(pIsStartAnimation)) return;
		if(!DeviceInfoHelper.isPowerSaveModeEnabled(activity)){
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Map<String, Float []> mapOfValues;

					mapOfValues = new HashMap<String, Float []>();

					String [] properties = new String[] {"alpha"};

					// On start the title fades from 0 to 1, and on end from 1 to 0, over 600 ms.
					Float currentAlpha = 1.0f;
					Float [] alphaValues = new Float[] {0.0f, currentAlpha};
					if(!pIsStartAnimation){
						alphaValues = new Float [] {currentAlpha, 0.0f};
					}
					mapOfValues.put(properties[0], alphaValues);
					AnimatorSet animatorSet = defineAnimatorSet(pTextViewGameTypeSelection, properties, mapOfValues);
					animatorSet.setDuration(600);
					animatorSet.start();

					mapOfValues = new HashMap<String, Float []>();

					properties = new String[] {"translationY", "alpha"};

					// On start the buttons rise from 800 px below while fading in; on end they
					// move 600 px up while fading out.
					Float [] translationYValues = new Float[] {800.0f, 0.0f};
					currentAlpha = 1.0f;
					alphaValues = new Float[] {0.0f, currentAlpha};

					if(!pIsStartAnimation){
						translationYValues = new Float[] {0.0f, -600.0f};
						currentAlpha = 0.0f;
						alphaValues = new Float[] {1.0f, currentAlpha};
					}

					mapOfValues.put(properties[0], translationYValues);
					mapOfValues.put(properties[1], alphaValues);

					// Attached only to the last button, whose 900 ms run is the longest of the
					// staggered 500, 700 and 900 ms sets, so the callback fires after every button
					// has finished.
					Animator.AnimatorListener listener = buildAnimationListener(null, pOnAnimationEnd, null, null);


					// The same map and property array feed all three buttons; only the durations
					// differ, which staggers their arrival.
					AnimatorSet set = defineAnimatorSet(pButtonOpenBuraco, properties, mapOfValues, null, new AnticipateOvershootInterpolator());
					set.setDuration(500);
					set.start();

					set = defineAnimatorSet(pButtonClosedBuraco, properties, mapOfValues, null, new AnticipateOvershootInterpolator());
					set.setDuration(700);
					set.start();

					set = defineAnimatorSet(pButtonClosedBuracoSTBL, properties, mapOfValues, listener, new AnticipateOvershootInterpolator());
					set.setDuration(900);
					set.start();
				}
			});
		}
		else{
			executeOnEndAnimation(pOnAnimationEnd);
		}
	}

	/**
	 * Lobby transition: the two labels fade over 300 ms, the rules panel slides 300 px vertically,
	 * and the two player-count buttons slide in from opposite sides. Like the other screen
	 * transitions, it is gated by canPlayAnimation.
	 */
	public void startAnimationLobby(final boolean pIsStartAnimation, final View pTextViewBuracoType, final View pTextViewNumberOfOnlinePlayers,
									final View pLinearLayoutRules, final View pButtonTwoPlayers, final View pButtonFourPlayers, final Runnable pOnAnimationEnd){
		if(activity == null) return;
		if(!canPlayAnimation(pIsStartAnimation)) return;
		if(!DeviceInfoHelper.isPowerSaveModeEnabled(activity)){
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					Map<String, Float []> mapOfValues = new HashMap<String, Float []>();

					String [] properties = new String[] {"alpha"};

					Float currentAlpha = 1.0f;
					Float [] alphaValues = new Float[] {0.0f, currentAlpha};
					if(!pIsStartAnimation){
						alphaValues = new Float [] {currentAlpha, 0.0f};
					}
					mapOfValues.put(properties[0], alphaValues);
					AnimatorSet animatorSet = defineAnimatorSet(pTextViewBuracoType, properties, mapOfValues);
					animatorSet.setDuration(300);
					animatorSet.start();

					animatorSet = defineAnimatorSet(pTextViewNumberOfOnlinePlayers, properties, mapOfValues);
					animatorSet.setDuration(300);
					animatorSet.start();

					mapOfValues = new HashMap<String, Float []>();

					properties = new String[] {"translationY", "alpha"};

					// On start the rules rise from 300 px below, and on end they drop back 300 px;
					// they fade in both cases.
					Float [] translationYValues = new Float[] {300.0f, 0.0f};
					currentAlpha = 1.0f;
					alphaValues = new Float[] {0.0f, currentAlpha};
					if(!pIsStartAnimation){
						translationYValues = new Float[] {0.0f, 300.0f};
						currentAlpha = 0.0f;
						alphaValues = new Float[] {1.0f, currentAlpha};
					}
					mapOfValues.put(properties[0], translationYValues);
					mapOfValues.put(properties[1], alphaValues);
					AnimatorSet set = defineAnimatorSet(pLinearLayoutRules, properties, mapOfValues, null, new AccelerateInterpolator());
					set.setDuration(300);
					set.start();

					mapOfValues = new HashMap<String, Float []>();

					properties = new String[] {"translationX", "alpha"};

					// The two-player button enters from 400 px to the left and leaves back to the
					// left.
					Float [] translationXValues = new Float[] {-400.0f, 0.0f};
					currentAlpha = 1.0f;
					alphaValues = new Float[] {0.0f, currentAlpha};
					if(!pIsStartAnimation){
						translationXValues = new Float[] {0.0f, -400.0f};
						currentAlpha = 0.0f;
						alphaValues = new Float[] {1.0f, currentAlpha};
					}
					mapOfValues.put(properties[0], translationXValues);
					mapOfValues.put(properties[1], alphaValues);

					set = defineAnimatorSet(pButtonTwoPlayers, properties, mapOfValues, null, new AnticipateOvershootInterpolator());
					set.setDuration(400);
					set.start();

					mapOfValues = new HashMap<String, Float []>();

					// The four-player button reuses the translationX and alpha property array from
					// the step above, but enters from and exits to 200 px on the right.
					translationXValues = new Float[] {200.0f, 0.0f};
					currentAlpha = 1.0f;
					alphaValues = new Float[] {0.0f, currentAlpha};
					if(!pIsStartAnimation){
						translationXValues = new Float[] {0.0f, 200.0f};
						currentAlpha = 0.0f;
						alphaValues = new Float[] {1.0f, currentAlpha};
					}
					mapOfValues.put(properties[0], translationXValues);
					mapOfValues.put(properties[1], alphaValues);

					// The 400 ms button sets are the longest here, so the callback on the
					// four-player set runs as the last animators finish.
					Animator.AnimatorListener listener = buildAnimationListener(null, pOnAnimationEnd, null, null);

					set = defineAnimatorSet(pButtonFourPlayers, properties, mapOfValues, listener, new AnticipateOvershootInterpolator());
					set.setDuration(400);
					set.start();
				}
			});
		}
		else{
			executeOnEndAnimation(pOnAnimationEnd);
		}
	}

	/**
	 * Main menu transition. On start, the logo grows from 20% with an overshoot while fading in;
	 * on end, it moves 400 px up and fades out. The two buttons rise from 600 px below on start,
	 * or move 400 px up on end.
	 */
	public void startMainMenuAnimation(final boolean pIsStartAnimation, final View pImageViewMainLogo, final View pButtonSinglePlayer,
			final View pButtonMultiplayer, final Runnable pOnAnimationEnd){
		if(activity == null) return;
		if(!canPlayAnimation(pIsStartAnimation)) return;
		if(!DeviceInfoHelper.isPowerSaveModeEnabled(activity)){
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String [] properties = new String[] {"translationY", "alpha"};

					Float [] translationYValues = new Float[] {600.0f, 0.0f};
					Float currentAlpha = 1.0f;
					Float [] alphaValues = new Float[] {0.0f, currentAlpha};
					if(!pIsStartAnimation){
						currentAlpha = 0.0f;
						translationYValues = new Float[] {0.0f, -400.0f};
						alphaValues = new Float[] {1.0f, currentAlpha};
					}

					Map<String, Float []> mapOfValues = new HashMap<String, Float []>();

					mapOfValues.put(properties[0], translationYValues);
					mapOfValues.put(properties[1], alphaValues);
					AnimatorSet set;

					Animator.AnimatorListener listener = buildAnimationListener(null, pOnAnimationEnd, null, null);

					// On start the logo gets its own scale-and-alpha property set instead of the
					// translation map built above.
					if(!pIsStartAnimation){
						set = defineAnimatorSet(pImageViewMainLogo, properties, mapOfValues, null, new AnticipateOvershootInterpolator());
						set.setDuration(600);
						set.start();
					}
					else{
						String [] logoProperties = new String[] {"scaleX", "scaleY", "alpha"};
						Map<String, Float []> logoValues = new HashMap<String, Float []>();
						logoValues.put(logoProperties[0], new Float[] {0.2f, 1.0f});
						logoValues.put(logoProperties[1], new Float[] {0.2f, 1.0f});
						logoValues.put(logoProperties[2], new Float[] {0.0f, 1.0f});
						set = defineAnimatorSet(pImageViewMainLogo, logoProperties, logoValues, null, new OvershootInterpolator());
						set.setDuration(800);
						set.start();
					}

					mapOfValues = new HashMap<String, Float []>();

					// Rebuilt with the same values as above, for the two buttons.
					translationYValues = new Float[] {600.0f, 0.0f};
					currentAlpha = 1.0f;
					alphaValues = new Float[] {0.0f, currentAlpha};
					if(!pIsStartAnimation){
						currentAlpha = 0.0f;
						translationYValues = new Float[] {0.0f, -400.0f};
						alphaValues = new Float[] {1.0f, currentAlpha};
					}

					mapOfValues.put(properties[0], translationYValues);
					mapOfValues.put(properties[1], alphaValues);

					set = defineAnimatorSet(pButtonSinglePlayer, properties, mapOfValues, null, new AnticipateOvershootInterpolator());
					set.setDuration(800);
					set.start();

					// The callback rides on the 1000 ms multiplayer set, the longest here (logo
					// 600 or 800 ms, single player 800 ms), so it runs last.
					set = defineAnimatorSet(pButtonMultiplayer, properties, mapOfValues, listener, new AnticipateOvershootInterpolator());
					set.setDuration(1000);
					set.start();
				}
			});
		}
		else{
			executeOnEndAnimation(pOnAnimationEnd);
		}
	}

	/**
	 * Single-view slide: in from 800 px below, or out 800 px upward, with a duration chosen by the
	 * caller. Unlike the screen transitions, it skips canPlayAnimation and starts the set on the
	 * calling thread.
	 */
	public void startAnimationListView(final View pAnimatedView, final boolean pIsStartAnimation, final Runnable pOnAnimationEnd, long pDuration){
		if(activity == null) return;
		if(!DeviceInfoHelper.isPowerSaveModeEnabled(activity)){
			String [] properties = new String[] {"translationY", "alpha"};

			Float [] translationYValues = new Float[] {800.0f, 0.0f};
			Float currentAlpha = 1.0f;
			Float [] alphaValues = new Float[] {0.0f, currentAlpha};
			if(!pIsStartAnimation){
				currentAlpha = 0.0f;
				translationYValues = new Float[] {0.0f, -800.0f};
				alphaValues = new Float[] {1.0f, currentAlpha};
			}

			Map<String, Float []> mapOfValues = new HashMap<String, Float []>();

			mapOfValues.put(properties[0], translationYValues);
			mapOfValues.put(properties[1], alphaValues);

			Animator.AnimatorListener listener = buildAnimationListener(null, pOnAnimationEnd, null, null);

			AnimatorSet set = defineAnimatorSet(pAnimatedView, properties, mapOfValues, listener, new AnticipateOvershootInterpolator());
			set.setDuration(pDuration);
			set.start();
		}
		else{
			executeOnEndAnimation(pOnAnimationEnd);
		}
	}

	/**
	 * Sizes the sprite view to the first entity's tile width and height with new RelativeLayout
	 * parameters, attaches the animation and end callback, then starts it; the array needs at
	 * least one entry.
	 */
	private SpriteAnimation startSpriteAnimation(final SpriteEntity[] pSpriteEntity, final SpriteView pSpriteView, final Runnable pOnAnimationEnd){
		SpriteAnimation spriteAnimation = new SpriteAnimation(pSpriteEntity);
		pSpriteView.setLayoutParams(new RelativeLayout.LayoutParams(pSpriteEntity[0].getTileWidth(), pSpriteEntity[0].getTileHeight()));
		pSpriteView.setAnimation(spriteAnimation);
		pSpriteView.setOnAnimationEnd(pOnAnimationEnd);
		spriteAnimation.startAnimation();
		return spriteAnimation;
	}

	/**
	 * Makes each non-null view INVISIBLE, which keeps its layout space, and records its id. In
	 * power-save mode nothing is hidden, because without an animation no start listener would
	 * reveal the view.
	 */
	public void hideViewsForAnimation(View...pViewsToBeHidden){
		if(activity == null) return;
		if(!DeviceInfoHelper.isPowerSaveModeEnabled(activity)){
			for(View view : pViewsToBeHidden){
				if(view != null) {
					view.setVisibility(View.INVISIBLE);
					// Ids are appended, so hiding a view twice before an animation starts records
					// it twice; setting it visible or enabled twice has the same effect as once.
					hiddenViews.add(view.getId());
				}
			}
			// Points both fields at one list, so the next start listener disables and reveals
			// these views, and the end listener enables them again.
			disabledViews = hiddenViews;
		}
	}

	/**
	 * Runs even in power-save mode. Replacing the list instead of clearing it leaves
	 * disabledViews, which may share the old list, still holding the ids.
	 */
	public void showHiddenViews(){
		if(activity == null) return;
		for(Integer viewId : hiddenViews) {
			activity.findViewById(viewId).setVisibility(View.VISIBLE);
		}

		hiddenViews = new ArrayList<>();
	}

	/**
	 * Disabled views stay visible but ignore clicks until enableAnimatedViews runs.
	 */
	public void disableAnimatedViews(){
		if(activity == null) return;
		if(!DeviceInfoHelper.isPowerSaveModeEnabled(activity)) {
			for (Integer viewId : disabledViews) {
				activity.findViewById(viewId).setEnabled(false);
			}
		}
	}

	/**
	 * Runs in every mode and never clears disabledViews, so later animations built through
	 * buildAnimationListener disable and enable these same views again.
	 */
	public void enableAnimatedViews(){
		if(activity == null) return;
		for(Integer viewId : disabledViews) {
			activity.findViewById(viewId).setEnabled(true);
		}
	}

	/**
	 * Wraps each runnable in a one-element array; a null runnable becomes an array holding null,
	 * which the array version skips.
	 */
	public Animator.AnimatorListener buildAnimationListener(final Runnable pOnAnimationStart, final Runnable pOnAnimationEnd, final Runnable pOnAnimationCancel, final Runnable pOnAnimationRepeat) {
		Runnable[] listenersOnStart = new Runnable[] {pOnAnimationStart};
		Runnable[] listenersOnEnd = new Runnable[] {pOnAnimationEnd};
		Runnable[] listenersOnCancel = new Runnable[] {pOnAnimationCancel};
		Runnable[] listenersOnRepeat = new Runnable[] {pOnAnimationRepeat};
		return buildAnimationListener(listenersOnStart, listenersOnEnd, listenersOnCancel, listenersOnRepeat);
	}


	/**
	 * Every animation that uses these listeners shares this instance's view id lists and the
	 * static playing flag. Runnables go through runOnUiThread, so they run immediately when the
	 * animator calls back on the UI thread.
	 */
	public Animator.AnimatorListener buildAnimationListener(final Runnable[] pOnAnimationStart, final Runnable[] pOnAnimationEnd, final Runnable[] pOnAnimationCancel, final Runnable[] pOnAnimationRepeat) {
		return new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator pAnimator){
				isAnimationPlaying = true;
				// Views are disabled before they are made visible, so a revealed view cannot be
				// clicked before the animation ends.
				disableAnimatedViews();
				showHiddenViews();
				if(pOnAnimationStart == null || activity == null) return;
				for(Runnable listener : pOnAnimationStart) {
					if (listener != null) {
						activity.runOnUiThread(listener);
					}
				}
			}

			@Override
			public void onAnimationEnd(Animator pAnimator){
				isAnimationPlaying = false;
				enableAnimatedViews();
				if(pOnAnimationEnd == null || activity == null) return;
				for(Runnable listener : pOnAnimationEnd) {
					if (listener != null) {
						activity.runOnUiThread(listener);
					}
				}
			}

			@Override
			public void onAnimationCancel(Animator pAnimator){
				isAnimationPlaying = false;
				enableAnimatedViews();
				if(pOnAnimationCancel == null || activity == null) return;
				for(Runnable listener : pOnAnimationCancel) {
					if (listener != null) {
						activity.runOnUiThread(listener);
					}
				}
			}

			@Override
			public void onAnimationRepeat(Animator pAnimator){
				// A repeat still counts as playing, yet views are enabled here, so repeating
				// animations leave them clickable after the first cycle.
				isAnimationPlaying = true;
				enableAnimatedViews();
				if(pOnAnimationRepeat == null || activity == null) return;
				for(Runnable listener : pOnAnimationRepeat) {
					if (listener != null) {
						activity.runOnUiThread(listener);
					}
				}
			}
		};
	}

	/**
	 * Uses no listener and gives every property a linear interpolator.
	 */
	public AnimatorSet defineAnimatorSet(View pSmartLayoutView, String [] pProperties, Map<String, Float []> pMapOfValues){
		return defineAnimatorSet(pSmartLayoutView, pProperties, pMapOfValues, null, null);
	}

	/**
	 * Builds one float ObjectAnimator per property, reading indexes 0 and 1 of that property's map
	 * entry as start and end, so each property needs an entry with at least two values. The
	 * listener goes only on the last animator; when the duration is set on the AnimatorSet all
	 * children end together, so it fires once per run instead of once per property.
	 */
	public AnimatorSet defineAnimatorSet(View pSmartLayoutView, String [] pProperties, Map<String, Float []> pMapOfValues, Animator.AnimatorListener pOnAnimationEndListener, TimeInterpolator pInterpolator){
		AnimatorSet animatorSet = new AnimatorSet();
		ObjectAnimator [] animatorsArray = new ObjectAnimator[pProperties.length];
		for(int i = 0; i < pProperties.length; i++){
			animatorsArray[i] = ObjectAnimator.ofFloat(pSmartLayoutView, pProperties[i], pMapOfValues.get(pProperties[i])[0], pMapOfValues.get(pProperties[i])[1]);
			if(pInterpolator != null){
				animatorsArray[i].setInterpolator(pInterpolator);
			}
			else{
				// A new LinearInterpolator per animator replaces the platform default, which eases
				// in and out.
				animatorsArray[i].setInterpolator(new LinearInterpolator());
			}
		}

		if(pOnAnimationEndListener != null){
			animatorsArray[pProperties.length - 1].addListener(pOnAnimationEndListener);
		}

		// All animators start at once; the caller sets the duration on the returned set and starts
		// it.
		animatorSet.playTogether(animatorsArray);
		return animatorSet;
	}
}
