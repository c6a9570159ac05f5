package com.zenranex;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import d.a.a.a.a_2;

public class SplashActivity extends AppCompatActivity
{

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		a_2 config = new a_2(this);
		config.j();
		config.n(LoginActivity.class);
		config.m(2000);
		config.g(R.color.white);
		config.k("");
		config.i("");
		config.h("");
		config.l(R.drawable.iconsplash);
		config.f("");
		// Font
		Typeface EagerFont = Typeface.createFromAsset(getAssets(),
				"fonts/Pacifico.ttf");
		config.c().setTypeface(EagerFont);
		// -1 is 0xFFFFFFFF, opaque white.
		config.d().setTextColor(-1); // Color parameter for text color
		View easySplashScreen = config.b();
		setContentView(easySplashScreen);
	}
}
