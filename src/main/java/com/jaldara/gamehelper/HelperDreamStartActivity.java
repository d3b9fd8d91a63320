/*
 * Splash screen shown at launch; it prepares shared services and then moves on to IndexActivity
 * after two seconds. In onCreate it sets the layout, records whether a KKGamer app is installed,
 * starts preloading Facebook native ads and initialises MzwConfig. It may switch the default
 * locale from the SIM network's country code, schedules the redirect, and starts loading the game
 * data dictionary. The dictionary load reports back through mHandler, which the redirect also
 * uses. Back presses are swallowed while the screen is up.
 */
package com.jaldara.gamehelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.Toast;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.kkinstaller.helper.R;
import com.jaldara.gamehelper.clean.dao.GameDataDao;
import com.jaldara.gamehelper.clean.utils.GameDataDicUtils;
import com.jaldara.gamehelper.facebookpage.FacebookUtils;
import com.jaldara.lib.config.MzwConfig;
import com.jaldara.lib.utils.CommonUtil;
import com.jaldara.lib.utils.constants.Paths;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.Locale;

@SuppressLint("HandlerLeak")
public class HelperDreamStartActivity extends Activity {
	/**
	 * The delayed redirect reads the Context for starting IndexActivity from here.
	 */
	WeakReference<Context> refrence = null;
	public GameDataDao gameDataDao = null;
	/**
	 * Created on the main thread with the Activity, so handleMessage runs there. Only what == 0
	 * does anything: it calls first(true) on the dao once that exists. Other codes are ignored.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (gameDataDao != null) {
					gameDataDao.first(true);
				}
				break;
			}
		};
	};

	InterstitialAd mInterstitialAd;

	private void initialAd() {
		// The flag is cleared before loading so it reads true only after this load's onAdsLoaded;
		// onAdError leaves it false.
		FacebookUtils.ismanagerload = false;
		FacebookUtils
				.getNativeAdsManager(this, new NativeAdsManager.Listener() {
					@Override
					public void onAdError(AdError adError) {
						FacebookUtils.ismanagerload = false;

					}

					@Override
					public void onAdsLoaded() {
						FacebookUtils.ismanagerload = true;

					}
				}, 3);

	}

	private void initialFacePicAd() {

	}

	/**
	 * Order matters: the dao and handler must exist before GameDataDicUtils starts, and the
	 * redirect is queued on the same handler.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_start);
		// Sets the static KUtils.isExitsKKGamerPakage flag by scanning every installed package
		// label on the main thread.
		KUtils.isExitspakagename(this);

		initialFacePicAd();
		initialAd();

		MzwConfig.getInstance().init(getApplicationContext(), "helper");

		refrence = new WeakReference<Context>(this);

		// getNetworkOperator returns MCC followed by MNC, so the first three characters are the
		// mobile country code.
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String countrycode = tm.getNetworkOperator();

		String mycountry = "";
		// The length check keeps substring(0, 3) in range; an empty operator string (no network)
		// leaves mycountry empty. Example: "45204" gives "452" and maps to VN; any other code
		// leaves the locale untouched.
		if (!countrycode.isEmpty() && countrycode.length() > 2) {
			if (countrycode.substring(0, 3).equals("452")) {
				mycountry = "VN";

			} else if (countrycode.substring(0, 3).equals("510")) {
				mycountry = "ID";
			}
		}

		if (mycountry.length() > 0) {
			Locale locale = Locale.ENGLISH;
			Locale[] locales = Locale.getAvailableLocales();
			// Every available locale is checked and the last one whose country matches wins; with
			// no match the locale stays Locale.ENGLISH.
			for (Locale l : locales) {
				if (l.getCountry().toString().equalsIgnoreCase(mycountry)) {
					locale = l;
				}
			}
			// Both the JVM default and the resources configuration are changed so that later
			// string and layout lookups use the new locale.
			Locale.setDefault(locale);

			Configuration config = getResources().getConfiguration();
			config.locale = locale;

			getResources().updateConfiguration(config, null);
		}

		// After 2000 ms it starts IndexActivity and finishes the splash so it is not left on the
		// back stack.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				CommonUtil.startActivity(refrence.get(), IndexActivity.class);
				finish();
			}
		}, 2000);

		gameDataDao = new GameDataDao(null, Paths.PATH_PREFIX_GENERAL
				+ "/mzwhelper/mzw_game_data_dic.php");
		// The handler passed in here is the one whose what == 0 branch calls
		// gameDataDao.first(true).
		GameDataDicUtils.initGameDataDic(getApplicationContext(), mHandler,
				gameDataDao);

	};

	/**
	 * Back is consumed and reports handled, so the user cannot leave the splash before the timed
	 * redirect.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Umeng session timing is started here and ended in onPause; the two calls must stay
		// paired.
		MobclickAgent.onResume(this);

	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);
	}

	private void initialAdAdmob() {

		AdLoader adLoader = new AdLoader.Builder(this,
				"ca-app-pub-0000000000000000/0000000000")
				.forAppInstallAd(
						new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
							@Override
							public void onAppInstallAdLoaded(
									NativeAppInstallAd ad) {
							}
						})
				.forContentAd(
						new NativeContentAd.OnContentAdLoadedListener() {
							@Override
							public void onContentAdLoaded(NativeContentAd ad) {

								showContentAdHeadline(ad);

							}
						})
				.withAdListener(new AdListener() {
					@Override
					public void onAdFailedToLoad(int errorCode) {
						Toast.makeText(HelperDreamStartActivity.this,
								errorCode + "", Toast.LENGTH_LONG).show();
					}
				}).withNativeAdOptions(new NativeAdOptions.Builder().build())
				.build();

		adLoader.loadAd(new AdRequest.Builder().build());
	}

	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();

		mInterstitialAd.loadAd(adRequest);

	}

	private void showContentAdHeadline(NativeContentAd ad) {

		Toast.makeText(HelperDreamStartActivity.this, ad.getHeadline(), Toast.LENGTH_LONG)
				.show();

	}

}
