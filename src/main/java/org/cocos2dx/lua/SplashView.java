/*
 * Shows an ImageView as a launch image and later fades it out. The constructor stores itself and a
 * Handler in static fields that the static remover relies on, so construct it and call
 * createLaunchImage before removeLaunchImage.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

public class SplashView 
{
	private static ImageView s_img = null;
	private Activity mActivity = null;
	private static SplashView splashView;
	protected static Handler handler;
	public SplashView(Activity activity)
	{
		mActivity = activity;
		splashView = this;
		// The Handler binds to the constructing thread's looper, so removeLaunchImage can be
		// called from another thread while the fade still runs there.
		handler = new Handler();
	}
	public ImageView createLaunchImage()
	{
		s_img = new ImageView(splashView.mActivity);
		return s_img;
	}
	public static void removeLaunchImage()
	{
		// Does nothing if no SplashView has been constructed.
		if (handler != null)
		{
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if(s_img != null)
					{
						Animation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
						alphaAnim.setDuration(500);
						alphaAnim.setAnimationListener(new Animation.AnimationListener()
						{
							@Override
							public void onAnimationStart(Animation animation)
							{
							}
							
							@Override
							public void onAnimationRepeat(Animation animation)
							{
							}
							
							@Override
							public void onAnimationEnd(Animation animation)
							{
								s_img.setVisibility(View.GONE);
							}
						});
						s_img.startAnimation(alphaAnim);
					}
				}
			});
		}
	}
}
