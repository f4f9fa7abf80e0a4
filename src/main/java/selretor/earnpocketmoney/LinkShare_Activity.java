/*
 * Shows a screen of share buttons, and each one sends the same link text, AppConfig.keyUrl
 * followed by AppConfig.shortUrl. Four buttons follow the same pattern. Each checks that its app's
 * package is installed, builds a text/plain ACTION_SEND intent, and queries the activities that
 * can handle it. It then aims the intent at the first activity whose class name contains a keyword
 * and starts it. The messaging button opens an sms: URI with the text as sms_body, and the last
 * button hands the intent to the system chooser. Each click overwrites shareIntent, targetActivity
 * and targetComponent.
 */
package selretor.earnpocketmoney;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.List;

public class LinkShare_Activity extends AppCompatActivity {

	/**
	 * Shared by all four app-specific listeners. Each click builds these fields afresh, so nothing
	 * carries over between clicks.
	 */
	Intent shareIntent;
	ImageView twitterButton, facebookButton, messagingButton, instagramButton,
			whatsappButton, moreButton;
	ComponentName targetComponent;
	ActivityInfo targetActivity;
	/**
	 * Any exception counts as not installed, including NameNotFoundException for an unknown
	 * package.
	 */
	private boolean isAppInstalled(String packageName) {
		try {
			getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (final Exception e) {
			return false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.linkshare_activity);
		facebookButton = findViewById(R.id.imgFacebook);
		instagramButton = findViewById(R.id.imgInstagram);
		twitterButton = findViewById(R.id.imgTwitter);
		moreButton = findViewById(R.id.imgMore);
		messagingButton = findViewById(R.id.imgMessaging);
		whatsappButton = findViewById(R.id.imgWhatsapp);

		whatsappButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View vW) {
				// Only the installed check produces a toast. If no resolved activity name contains
				// the keyword, the loop ends without starting anything and without any message.
				if (isAppInstalled("com.whatsapp")) {
					try {
						shareIntent = new Intent(android.content.Intent.ACTION_SEND);
						shareIntent.setType("text/plain");
						shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, AppConfig.keyUrl
								+ AppConfig.shortUrl);
						// The query runs before the category and component are added, so it lists
						// every activity that accepts plain-text ACTION_SEND.
						List<ResolveInfo> resInfo = vW.getContext().getPackageManager().queryIntentActivities(shareIntent, 0);
						for (ResolveInfo info : resInfo) {
							// The match is on the activity class name, not the package name. The
							// first match wins and the break stops the search.
							if (info.activityInfo.name.contains("whatsapp")) {
								targetActivity = info.activityInfo;
								targetComponent = new ComponentName(
										targetActivity.applicationInfo.packageName,
										targetActivity.name);

								// These are added only after a match. setFlags replaces any
								// earlier flags with FLAG_ACTIVITY_NEW_TASK alone, and
								// setComponent makes the intent explicit, so no chooser is shown.
								shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
								shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								shareIntent.setComponent(targetComponent);
								Toast.makeText(getApplicationContext(),
										"Share With Whatsapp",
										Toast.LENGTH_SHORT).show();
								vW.getContext().startActivity(shareIntent);
								break;
							}
						}
					} catch (final Exception e) {
					}
				} else {
					Toast.makeText(getApplicationContext(),
							"Whatsapp is not installed...", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		facebookButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View vFB) {
				// Same keyword-match pattern as the first share button, with a different package
				// and the keyword "facebook".
				if (isAppInstalled("com.facebook.katana")) {
					try {
						shareIntent = new Intent(android.content.Intent.ACTION_SEND);
						shareIntent.setType("text/plain");
						shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
								AppConfig.keyUrl + AppConfig.shortUrl);
						List<ResolveInfo> resInfo = vFB.getContext().getPackageManager().queryIntentActivities(shareIntent, 0);
						for (ResolveInfo info : resInfo) {
							if (info.activityInfo.name.contains("facebook")) {
								targetActivity = info.activityInfo;
								targetComponent = new ComponentName(targetActivity.applicationInfo.packageName,
										targetActivity.name);

								shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
								shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								shareIntent.setComponent(targetComponent);
								Toast.makeText(getApplicationContext(),
										"Share With Facebook",
										Toast.LENGTH_SHORT).show();
								vFB.getContext().startActivity(shareIntent);
								break;
							}
						}
					} catch (final Exception e) {
					}
				} else {
					Toast.makeText(getApplicationContext(),
							"Facebook is not installed...", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		messagingButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View vS) {
				try {
					// The empty sms: URI leaves the recipient unset, and the link travels in the
					// sms_body extra. A missing SMS handler is caught and printed.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
					intent.putExtra("sms_body", AppConfig.keyUrl + AppConfig.shortUrl);
					startActivity(intent);
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
		});

		instagramButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View vI) {
				// Same keyword-match pattern, with the keyword "instagram".
				if (isAppInstalled("com.instagram.android")) {
					try {
						shareIntent = new Intent(android.content.Intent.ACTION_SEND);
						shareIntent.setType("text/plain");
						shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
								AppConfig.keyUrl
										+ AppConfig.shortUrl);
						List<ResolveInfo> resInfo = vI.getContext()
								.getPackageManager()
								.queryIntentActivities(shareIntent, 0);
						for (ResolveInfo info : resInfo) {
							if (info.activityInfo.name.contains("instagram")) {
								targetActivity = info.activityInfo;
								targetComponent = new ComponentName(
										targetActivity.applicationInfo.packageName,
										targetActivity.name);

								shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
								shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								shareIntent.setComponent(targetComponent);
								Toast.makeText(getApplicationContext(),
										"Share With Instagram",
										Toast.LENGTH_SHORT).show();
								vI.getContext().startActivity(shareIntent);
								break;
							}
						}
					} catch (final Exception e) {
					}
				} else {
					Toast.makeText(getApplicationContext(),
							"Instagram is not installed...", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		twitterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View vT) {
				// Same keyword-match pattern, with the keyword "twitter".
				if (isAppInstalled("com.twitter.android")) {
					try {
						shareIntent = new Intent(android.content.Intent.ACTION_SEND);
						shareIntent.setType("text/plain");
						shareIntent
								.putExtra(
										android.content.Intent.EXTRA_TEXT,
										AppConfig.keyUrl
												+ AppConfig.shortUrl);
						List<ResolveInfo> resInfo = vT.getContext()
								.getPackageManager()
								.queryIntentActivities(shareIntent, 0);
						for(ResolveInfo info : resInfo) {
							if (info.activityInfo.name.contains("twitter")) {
								targetActivity = info.activityInfo;
								targetComponent = new ComponentName(targetActivity.applicationInfo.packageName, targetActivity.name);

								shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
								shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								shareIntent.setComponent(targetComponent);
								Toast.makeText(getApplicationContext(),
										"Share With Twitter",
										Toast.LENGTH_SHORT).show();
								vT.getContext().startActivity(shareIntent);
								break;
							}
						}
					} catch (final Exception e) {
					}
				} else {
					Toast.makeText(getApplicationContext(),
							"Twitter is not installed...", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		moreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// This local intent shadows the shareIntent field. Wrapping it in
					// createChooser lets the user pick any app that accepts plain text, with the
					// subject filled in for apps that use it.
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(
							android.content.Intent.EXTRA_SUBJECT,
							"Awesome Free Recharge App :Earn Pocket Money");
					shareIntent.putExtra(
							android.content.Intent.EXTRA_TEXT,
							AppConfig.keyUrl + AppConfig.shortUrl);
					startActivity(Intent.createChooser(shareIntent,
							"How do you want to share_page?"));
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
		});

	}
}
