package com.dorvofen.praisecore.cache;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

/**
 * For use with PraiseCore multithreaded/asynchronous drawable fetching This
 * base-class implementation has a simple 1-to-1 relationship between imageView
 * and drawable to cache/fetch and is best used with
 * {@link FastBitmapDrawable}s because of their performance. Override the
 * {@link #applyDrawable} method for greater control/functionality.
 */
public class DrawableHandler extends Handler
{

	/**
	 * Bundle key under which the drawable is passed in messages to
	 * {@link DrawableHandler#applyDrawable}
	 */
	public static final String drawableKey = "drw";

	/**
	 * The message "what" field used with message intents to this handler
	 */
	public final static int drawableMessage = 100;

	/**
	 * The imageView to have the {@link FastBitmapDrawable} applied to it
	 */
	private ImageView imageView;

	/**
	 * Create this handler a basic ImageView Handler
	 *
	 * @param imageView
	 */
	public DrawableHandler(ImageView imageView)
	{
		// The no-argument Handler constructor binds to the calling thread's Looper, so create this
		// handler on the thread that owns the ImageView.
		super();
		this.imageView = imageView;
	}

	/**
	 * Override the Android Handler base-class to test for the message type in
	 * the Message "what" field
	 */
	@Override
	public final void handleMessage(Message message)
	{
		// Only drawableMessage (100) is acted on. Every other what value is dropped without
		// effect.
		switch (message.what)
		{
			case drawableMessage:
				handleDrawableMessage(message);
				break;

			default:
				break;
		}
	}

	/**
	 * Default handler for {@link FastBitmapDrawable} messages This pulls the
	 * drawable from the bundle received and calls applyDrawable() to do the
	 * work It is best to override only that method and not this handler method
	 *
	 * @param msg
	 */
	protected final void handleDrawableMessage(Message msg)
	{
		Bundle data = msg.getData();
		// Senders must put the drawable in the message data under drawableKey. If it is absent,
		// getParcelable returns null and applyDrawable receives null.
		FastBitmapDrawable drawable = data
				.getParcelable(DrawableHandler.drawableKey);
		applyDrawable(drawable, msg);
	}

	/**
	 * Apply a drawable to whatever you like here
	 *
	 * @param newDrawable
	 * @param msg
	 * @return true if the drawable was successfully applied, false otherwise
	 */
	public boolean applyDrawable(FastBitmapDrawable newDrawable, Message msg)
	{
		// Runs on this handler's Looper thread, the thread the handler was created on.
		imageView.setImageDrawable(newDrawable);
		return true;
	}

	/**
	 * The ImageView that the drawable should be applied to
	 *
	 * @return ImageView
	 */
	public ImageView getImageView()
	{
		return imageView;
	}

	/**
	 * Set the ImageView that the drawable will be pushed to
	 *
	 * @param imageView
	 */
	public void setImageView(ImageView imageView)
	{
		// Messages already queued go to the new view, because applyDrawable reads this field only
		// when each message is handled.
		this.imageView = imageView;
	}

}
