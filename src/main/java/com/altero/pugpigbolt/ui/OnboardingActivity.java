/*
 * Onboarding pager showing the configured help screens whose conditions include the current
 * subscriber status. bindMatchingScreens filters those screens into the adapter and shows page
 * dots only for more than one page; if none match, it marks onboarding shown and finishes. An auth
 * change rebinds the pages and returns to the first one. Skip, or Next on the last page, records
 * analytics, sets the persisted "BoltShownOnboarding" flag and finishes, while Back steps to the
 * previous page until the first.
 */
package com.altero.pugpigbolt.ui;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.altero.pugpig.util.UserDefaults;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.databinding.ActivityOnboardingBinding;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.net.Auth;
import com.altero.pugpigbolt.ui.fragment.OnboardingFragment;

import java.util.ArrayList;

public class OnboardingActivity extends AppCompatActivity
{
	public static final int REQUEST_CODE = 0x1100;
	
	private ActivityOnboardingBinding binding = null;


	static boolean hasShownOnboarding ()
	{
		// Reads the flag that markShown writes.
		return new UserDefaults().boolForKey("BoltShownOnboarding");
	}

	static ArrayList<BoltConfig.HelpScreen> filteredHelpScreens (final Auth.VagueAuthState authState)
	{
		final ArrayList<BoltConfig.HelpScreen> screens = new ArrayList<>();
		
		for (final BoltConfig.HelpScreen screen : App.getConfig().helpScreens)
		{
			// Keeps config order; a screen appears once for each state its conditions list
			// contains.
			if (screen.conditions.contains(authState)) screens.add(screen);
		}
		
		return screens;
	}
	
	
	public static class PagerAdapter extends FragmentStatePagerAdapter
	{
		private ArrayList<BoltConfig.HelpScreen> helpScreens = new ArrayList<BoltConfig.HelpScreen>();

		public ArrayList< BoltConfig.HelpScreen > getHelpScreens()
		{
			return helpScreens;
		}

		public void setHelpScreens(ArrayList<BoltConfig.HelpScreen> helpScreens)
		{
			// Stores the given list itself and tells the pager to rebuild.
			this.helpScreens = helpScreens;
			notifyDataSetChanged();
		}

		/**
		 * Create pager adapter that presents a page for each help screen it is given.
		 */
		PagerAdapter(final FragmentManager fm)
		{
			super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
		}
		
		
		@Override
		public Fragment getItem(final int position)
		{
			final OnboardingFragment fragment = new OnboardingFragment();
			final Bundle args = new Bundle();
			// Flags for three screens: positions 0 and 1 get IS_LAST_SCREEN false and position 2
			// gets true, and all get IS_NAVIGATION_VISIBLE; a single screen is last but has
			// navigation hidden.
			args.putString("NAME", getHelpScreens().get(position).name);
			args.putBoolean("IS_LAST_SCREEN", position == getCount()-1);
			args.putBoolean("IS_NAVIGATION_VISIBLE", getCount()>1);
			fragment.setArguments(args);
			return fragment;
		}
		
		@Override
		public int getCount()
		{
			return getHelpScreens().size();
		}

		@Override
		public int getItemPosition(final Object object)
		{
			// A page's screen and flags depend on the whole list, so a new list rebuilds every page.
			return POSITION_NONE;
		}
	}





	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		binding = DataBindingUtil.setContentView(this, R.layout.activity_onboarding);
		PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager());
		binding.onboardingpager.setAdapter(adapter);
		
		binding.tabDots.setupWithViewPager(binding.onboardingpager);
		// The first matching state set wins: the selected dot gets the selected colour, and the
		// empty set matches all other dots.
		binding.tabDots.setTabIconTint(new ColorStateList(new int[][]{
				new int[]{android.R.attr.state_selected},
				new int[0]
		}, new int[]{
				App.getTheme().getHelp_screen_page_indicator_selected_colour(),
				App.getTheme().getHelp_screen_page_indicator_tint_colour()
		}));
		
		bindMatchingScreens();
		App.getAuth().addOnAuthChanged(hashCode(), errorMsg -> {
			bindMatchingScreens();
			binding.onboardingpager.setCurrentItem(0);
		});
	}


	private void bindMatchingScreens()
	{
		// With no matching screens, the else branch closes the activity, even when this runs from
		// onCreate.
		final ArrayList<BoltConfig.HelpScreen> screens = filteredHelpScreens(App.getAuth().subscriberStatus());
		if (!screens.isEmpty())
		{
			final PagerAdapter adapter = (PagerAdapter) binding.onboardingpager.getAdapter();
			adapter.setHelpScreens(screens);
			// Dots are hidden when there is one page or fewer.
			binding.tabDots.setVisibility(adapter.getCount() <= 1 ? View.GONE : View.VISIBLE);
			// Icons are set after the list changes so every current tab gets a dot, each loaded as
			// its own drawable.
			for (int index = 0; index < binding.tabDots.getTabCount(); ++index)
			{
				final Drawable tabIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.pagedots, getTheme());
				binding.tabDots.getTabAt(index).setIcon(tabIcon);
			}
		}
		else
		{
			// With nothing to show, onboarding counts as seen.
			markShown();
			finish();
		}
	}
	
	
	@Override
	protected void onDestroy()
{
		App.getAuth().removeOnAuthChanged(hashCode());
		super.onDestroy();
	}
	
	
	@Override
	public void onBackPressed()
	{
		// On the first page, Back leaves; on any other, it goes one page back.
		if (binding.onboardingpager.getCurrentItem() == 0) super.onBackPressed();
		else binding.onboardingpager.setCurrentItem(binding.onboardingpager.getCurrentItem()-1);
	}


	public void onPageSkip (final String screenName)
	{
		App.getAnalytics().trackOnboardingSkipped(screenName);
		markShown();
		finish();
	}

	public void onPageNext (final String screenName)
	{
		final int lastPageIndex = binding.onboardingpager.getAdapter().getCount() - 1;
		final int currentIndex = binding.onboardingpager.getCurrentItem();
		// Only the last page completes onboarding; for example, with 3 pages Next at index 2
		// finishes and at index 0 moves to 1.
		if (currentIndex == lastPageIndex) {
			App.getAnalytics().trackOnboardingCompleted(screenName);
			markShown();
			finish();
		}
		else
			binding.onboardingpager.setCurrentItem(currentIndex+1);
	}
	
	
	private void markShown()
	{
		final UserDefaults defaults = new UserDefaults();
		defaults.setBool(true, "BoltShownOnboarding");
		defaults.synchronize();
	}
}
