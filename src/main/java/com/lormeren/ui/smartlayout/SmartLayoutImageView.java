package com.lormeren.ui.smartlayout;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lormeren.smartlayout.LayoutDefinitions;
import com.lormeren.smartlayout.SmartLayout;
import com.loopj.android.image.ContactImage;
import com.loopj.android.image.SmartImage;
import com.loopj.android.image.SmartImageTask;
import com.loopj.android.image.WebImage;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A SmartLayoutImageView is a simple {@link android.widget.ImageView} subclass
 * which also calculate automatically it's bounds. Refer to {@link com.lormeren.smartlayout.SmartLayout}
 * class for more details about the parameters to the layout@Layout element.<br>
 * <br>
 *
 */
public class SmartLayoutImageView extends ImageView
{
	/**
	 * All instances share one pool, so at most four loads run at once and further tasks wait in
	 * its queue.
	 */
	private static final int LOADING_THREADS = 4;
	private static ExecutorService threadPool = Executors.newFixedThreadPool(LOADING_THREADS);
	
	private SmartImageTask 		currentTask;
	
	private LayoutDefinitions layoutDefinitions;
	private boolean hasLayoutCalculated;
	
	/**
	 * Constructs a SmartLayoutImageView from a context
	 * @param context the current application context, it shouldn't be null
	 * */
	public SmartLayoutImageView(Context context) 
	{
		this(context, null);
	}
	
	/**
	 * Constructs a SmartLayoutImageView from a context and some attributes set
	 * @param context the current application context, it shouldn't be null
	 * @param attrs the ImageView attributes
	 * */
	public SmartLayoutImageView(Context context, AttributeSet attrs) 
	{
		this(context, attrs, 0);
	}
	
	/**
	 * Constructs a SmartLayoutImageView from a context, some attributes set and a deafStyle
	 * @param context the current application context, it shouldn't be null
	 * @param attrs the ImageView attributes
	 * @param defStyle the style to apply. If 0 is passed then no style is applied to the image view
	 * */
	public SmartLayoutImageView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		layoutDefinitions = SmartLayout.setupAttributes(this, attrs);
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public SmartLayoutImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		layoutDefinitions = SmartLayout.setupAttributes(this, attrs);
	}
	
	/**
	 * Starts the image loading task from a internet url
	 * @param url the image url to load
	 */
	public void setImageUrl(final String url) 
	{
		// Every overload ends in the three-argument setImage, so each call also cancels any load
		// already running on this view.
		setImage(new WebImage(url));
	}

	/**
	 * Starts the image loading task from a internet url
	 * @param url the image url to load
	 * @param errorResId the R.drawable.x of a image resource to be set if the operation returns an error
	 */
	public void setImageUrl(final String url, final Integer errorResId)
	{
		setImage(new WebImage(url), errorResId);
	}
	
	/**
	 * Starts the image loading task from a internet url
	 * @param url the image url to load
	 * @param errorResId the R.drawable.x of a image resource to be set if the operation returns an error
	 * @param placeholderResId the R.drawable.x of a image resource to be set before the load finishes
	 */
	public void setImageUrl(final String url, final Integer errorResId, final Integer placeholderResId)
	{
		setImage(new WebImage(url), errorResId, placeholderResId);
	}
	
	/**
	 * Starts the image loading task from the phone contacts
	 * @param contactId the id of the contact to get from the phone contact list
	 */
	public void setImageContact(final long contactId)
	{
		setImage(new ContactImage(contactId));
	}
	
	/**
	 * Starts the image loading task from the phone contacts
	 * @param contactId the id of the contact to get from the phone contact list
	 * @param errorResId the R.drawable.x of a image resource to be set if the operation returns an error
	 */
	public void setImageContact(final long contactId, final Integer errorResId)
	{
		setImage(new ContactImage(contactId), errorResId);
	}
	
	/**
	 * Starts the image loading task from the phone contacts
	 * @param contactId the id of the contact to get from the phone contact list
	 * @param errorResId the R.drawable.x of a image resource to be set if the operation returns an error
	 * @param placeholderResId the R.drawable.x of a image resource to be set before the load finishes
	 */
	public void setImageContact(final long contactId, final Integer errorResId, final Integer placeholderResId)
	{
		setImage(new ContactImage(contactId), errorResId, placeholderResId);
	}
	
	/**
	 * Starts the loading task from a SmartImage instance 
	 * @param image The SmartImage that describes the desired image loading options
	 */
	public void setImage(final SmartImage image)
	{
		// No placeholder and no error image: the current drawable stays while loading and after a
		// failure.
		setImage(image, (Integer) null, (Integer) null);
	}
	
	/**
	 * Starts the loading task from a SmartImage instance 
	 * @param image The SmartImage that describes the desired image loading options
	 * @param errorResId the R.drawable.x of a image resource to be set if the operation returns an error 
	 */
	public void setImage(final SmartImage image, final Integer errorResId)
	{
		// The error image doubles as the placeholder, so it shows while loading as well as on
		// failure.
		setImage(image, errorResId, errorResId);
	}
	
	/**
	 * Starts the loading task from a SmartImage instance 
	 * @param image The SmartImage that describes the desired image loading options
	 * @param errorResId the R.drawable.x of a image resource to be set if the operation returns an error
	 * @param placeholderResId the R.drawable.x of a image resource to be set before the load finishes
	 */
	public void setImage(final SmartImage image, final Integer errorResId, final Integer placeholderResId)
	{
		// A null id leaves the current drawable in place until the load completes.
		if(placeholderResId != null)
		{
		    setImageResource(placeholderResId);
		}
		
		// Only the latest task is kept per view; the earlier one is cancelled before being
		// replaced.
		if(currentTask != null)
		{
			currentTask.cancel();
			currentTask = null;
		}
		
		currentTask = new SmartImageTask(getContext(), image);
		currentTask.setOnCompleteHandler(new SmartImageTask.OnCompleteHandler()
		{
			@Override
			public void onComplete(final Bitmap bitmap) 
			{
				// A null bitmap counts as a failure; with no error id, the placeholder or previous
				// image stays.
				if(bitmap != null)
				{
					setImageBitmap(bitmap);
				}
				else
				{
					if(errorResId != null)
					{
						setImageResource(errorResId);
					}
				}
			}
		});
		
		// The load runs on the shared pool, not on the calling thread.
		threadPool.execute(currentTask);
	}
	
	/**
	 * Calling this method will immediately cancel all image loading
	 * <strong>Caution:</strong> Calling this method can cause unwanted 
	 * behaviour in your app if you call it while another Activity is 
	 * trying to load an image. It is better to call this method when you're
	 * sure that the images loading in other threads can be canceled.
	 */
	public static void cancelAllTasks()
	{
		// shutdownNow interrupts running loads and drops queued ones; a fresh pool replaces it so
		// later setImage calls can still run.
		threadPool.shutdownNow();
		threadPool = Executors.newFixedThreadPool(LOADING_THREADS);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setup();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		setup();
	}
	
	private void setup()
	{
		if (!hasLayoutCalculated)
		{
			// Set before applyDefinitions so a layout pass it triggers does not run setup again.
			hasLayoutCalculated = true;
			SmartLayout.applyDefinitions(this, layoutDefinitions);
		}
	}
	
}
