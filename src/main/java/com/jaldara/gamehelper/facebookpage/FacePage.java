/*
 * Activity that presents a page of Facebook native ads and a Chartboost more-apps entry. onCreate
 * sets the layout, wires the buttons in initialView, and then initialData does three things: it
 * fills a list of five ads from FacebookUtils, adds a scrolling ad header when manager2 has
 * loaded, and attaches the adapter. Each activity lifecycle callback is forwarded to the
 * Chartboost SDK.
 */
package com.jaldara.gamehelper.facebookpage;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.chartboost.sdk.Chartboost;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdScrollView;
import com.facebook.ads.NativeAdView;
import com.kkinstaller.helper.R;
import com.jaldara.gamehelper.KUtils;

import java.util.ArrayList;
import java.util.List;

public class FacePage extends Activity {

	private Button facebtn;
	private ImageButton facetopright;
	private ImageView red;
	private NativeAdScrollView adScrollView;
	private Button back;
	private ListView listview;
	private List<NativeAd> list;
	/**
	 * Number of ads requested. With the adapter's two description rows this gives 7 list rows.
	 */
	private static final int adcount=5;
	private FaceListViewAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_facebookpage);
		KUtils.initialTOP(FacePage.this, (LinearLayout) findViewById(R.id.k_top_status));
		initialView();
		initialData();
	}
	
	private void initialData() {
		boolean isad=false;
		list = new ArrayList<NativeAd>();
		// Null results are added as well, so the adapter always gets five entries and leaves null
		// rows unbound.
		for (int co = 0; co < adcount; co++) {
			NativeAd ad = FacebookUtils.getManagerNextNativeAd();
			list.add(ad);
			if(ad!=null){
				isad=true;
			};
		};
		// The first content layout is hidden once at least one ad has arrived. With no ads it
		// stays visible.
		if (isad){
			findViewById(R.id.layout_content_first).setVisibility(View.GONE);
		};
		adapter = new FaceListViewAdapter(FacePage.this, list);
		// The header is added before setAdapter, because older Android ListView versions reject
		// addHeaderView once an adapter is set.
		if (FacebookUtils.manager2 != null && FacebookUtils.manager2.isLoaded()) {
			addAdScrollHeader();
		};
		listview.setAdapter(adapter);
	}

	private void addAdScrollHeader() {
		View view=LayoutInflater.from(this).inflate(R.layout.k_facepage_top, null);
		LinearLayout layout=(LinearLayout) view.findViewById(R.id.facepage_top_empty);
		adScrollView = new NativeAdScrollView(this,
				FacebookUtils.manager2, NativeAdView.Type.HEIGHT_400);
		layout.addView(adScrollView);
		listview.addHeaderView(view);
	}
	

	private void initialView() {
		facebtn = (Button) findViewById(R.id.facepage_ad_call_to_action);
		red = (ImageView) findViewById(R.id.red_point);
		facetopright = (ImageButton) findViewById(R.id.face_chartboost_video);
		back = (Button) findViewById(R.id.facebookpage_backbtn);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listview = (ListView) findViewById(R.id.facepage_listview);
		// Requests the "Default" more-apps page into cache during view setup. The button below
		// shows that same location.
		Chartboost.cacheMoreApps("Default");
		facebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Chartboost.showMoreApps("Default");
			}
		});

		facetopright.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the top-right button only hides the red dot.
				red.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();

		// Notify the beginning of the Activity lifecycle to the Chartboost SDK
		Chartboost.onStart(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Notify the Chartboost SDK of a resume
		Chartboost.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Notify the Chartboost SDK of a pause
		Chartboost.onPause(this);
	}

	@Override
	public void onStop() {
		super.onStop();

		// Notify the end of the Activity lifecycle to the Chartboost SDK
		Chartboost.onStop(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Notify the Chartboost SDK of an end of lifecycle event
		Chartboost.onDestroy(this);
	}

	@Override
	public void onBackPressed() {
		// Allow the Chartboost SDK to handle your back button presses
		if (!Chartboost.onBackPressed())
			super.onBackPressed();
	}
}
