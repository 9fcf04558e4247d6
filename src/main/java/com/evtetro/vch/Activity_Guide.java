/*
 * Shows two inflated guide pages in a ViewPager through a small adapter over a fixed array. Only
 * the second page's btn_ok leads on, to goHome, which saves the first-run flag and starts
 * ResetPwdActivity before closing.
 */
package com.evtetro.vch;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.evtetro.vch.common.JoyeeApplication;

/**
 * The first-run guide: guide_page1 and guide_page2 in a ViewPager. Leaving the last page stores
 * isFirstIn = false in first_pref and goes on to the lock screen, as Activity_Splash's home route
 * does.
 */
public class Activity_Guide extends Activity {

	private View[] pages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		JoyeeApplication.getInstance().addActivity(this);
		LayoutInflater inflater = getLayoutInflater();
		// The pages are inflated once and reused. instantiateItem adds and returns the same View
		// object, which is why isViewFromObject can compare by identity.
		pages = new View[] { inflater.inflate(R.layout.guide_page1, null), inflater.inflate(R.layout.guide_page2, null) };
		pages[1].findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goHome();
			}
		});
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages[position]);
				return pages[position];
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// The view must be removed before the pager adds it again, because a View can have
				// only one parent and adding an attached view throws.
				container.removeView((View) object);
			}
		});
	}

	private void goHome() {
		SharedPreferences preferences = getSharedPreferences("first_pref", MODE_PRIVATE);
		// commit writes synchronously, so the flag is stored before the next screen starts.
		preferences.edit().putBoolean("isFirstIn", false).commit();
		startActivity(new Intent(this, ResetPwdActivity.class));
		finish();
	}
}
