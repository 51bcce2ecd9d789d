/*
 * A lazily created single instance plays a 200 ms back-and-forth rotation on a view. shake sets
 * the shaking flag, and a Handler message clears it 3 seconds later. While the flag is set, the
 * end listener resets the animation. All calls share one flag and one current animation field.
 */
package com.evsatix.healthmonitor.patriarch.util;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

public class ShakeAnimator
{
	private static ShakeAnimator instance = null;

	private ShakeAnimator()
	{
	}

	public static ShakeAnimator getInstance()
	{
		if (instance == null)
		{
			instance = new ShakeAnimator();
		}
		return instance;
	}

	private RotateAnimation animation;
	private boolean shaking = false;

	/**
	 * The no-argument Handler binds to the looper of the thread that first creates the instance,
	 * so getInstance must first run on a thread with a looper, such as the main thread.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			shaking = false;
		}
	};

	/**
	 * 动画开始
	 */
	public void shake(final View view, boolean center)
	{
		shaking = true;
		int width = view.getMeasuredWidth();
		int height = view.getMeasuredHeight();
		if (center)
		{
			// When center is true the view swings ±15° about its top-middle point; otherwise it
			// swings ±5° about its center. Both use measured sizes, which are 0 before layout.
			animation = new RotateAnimation(15, -15, width / 2, 0);
		}
		else
		{
			animation = new RotateAnimation(5, -5, width / 2, height / 2);
		}
		animation.setDuration(200);
		animation.setAnimationListener(new Animation.AnimationListener()
		{
			// 动画完成时调用
			@Override
			public void onAnimationEnd(Animation arg0)
			{

				if (shaking)
				{
					animation.reset();
				}
			}

			// 动画重复时调用
			@Override
			public void onAnimationRepeat(Animation arg0)
			{
			}

			// 动画开始时调用
			@Override
			public void onAnimationStart(Animation arg0)
			{
			}

		});
		view.startAnimation(animation);
		// Every call queues another delayed message, so the first one to arrive clears the flag,
		// even one queued by an earlier shake.
		handler.sendEmptyMessageDelayed(0, 3000);
	}

}
