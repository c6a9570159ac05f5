/*
 * Shows a full-screen splash with a logo on a white background and moves to LoginActivity after
 * 2000 ms. All of it is configured on EasySplashScreen before the view is created and set as
 * content.
 */
package com.zenranex;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import gr.net.maroulis.library.EasySplashScreen;

public class SplashActivity extends AppCompatActivity
{

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		EasySplashScreen config = new EasySplashScreen(this);
		config.withFullScreen();
		config.withTargetActivity(LoginActivity.class);
		config.withSplashTimeOut(2000);
		config.withBackgroundResource(R.color.white);
		config.withHeaderText("");
		config.withFooterText("");
		config.withBeforeLogoText("");
		config.withLogo(R.drawable.iconsplash);
		config.withAfterLogoText("");
		// Font
		Typeface EagerFont = Typeface.createFromAsset(getAssets(),
				"fonts/Pacifico.ttf");
		// The Pacifico font from the assets is applied to the after-logo text, which is set empty
		// above.
		config.getAfterLogoTextView().setTypeface(EagerFont);
		config.getBeforeLogoTextView().setTextColor(Color.WHITE); // Color parameter for text color
		View easySplashScreen = config.create();
		setContentView(easySplashScreen);
	}
}
