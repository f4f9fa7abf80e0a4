/*
 * Shows the splash layout, stores this device's ANDROID_ID in AppConfig.deviceId, then after
 * SPLASH_TIME ms opens LinkShare_Activity and finishes itself so Back does not return here.
 */
package selretor.earnpocketmoney;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;

public class Splash extends AppCompatActivity {

	/**
	 * In milliseconds; package-visible because SplashTest advances the looper by this amount.
	 */
	static final int SPLASH_TIME = 3000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		AppConfig.deviceId = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				startActivity(new Intent(Splash.this, LinkShare_Activity.class));
				finish();
			}
		}, SPLASH_TIME);
	}
}
