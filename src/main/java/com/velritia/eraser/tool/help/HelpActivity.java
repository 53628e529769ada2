/*
 * Runs a swipeable pager of interactive help pages, either all six tutorials or the single one
 * named by an intent extra. onCreate reads that extra, wires the close button and then calls
 * updateScreen, which builds the fragment list, adapter, pager and dot indicator. On each page
 * change every page is cleared and only the selected one restarts its demo with removeAll,
 * initFilteringTask, resetHelp and initEventList, in that order. onRestart runs the same sequence
 * on the current page, and the start of a drag records loop statistics for the page being shown.
 */
package com.velritia.eraser.tool.help;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.base.QuasatroActivity;
import com.velritia.eraser.tool.base.QuasatroConstants;
import com.velritia.eraser.tool.utils.StatisticsManager;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

public class HelpActivity extends QuasatroActivity {
	protected Toolbar topToolbar;
	/**
	 * Set from the intent in onCreate before updateScreen reads it. -1 selects all six pages; any
	 * other value is matched against the tutorial resource integers.
	 */
	private int active = -1;
	private HelpViewPagerAdapter viewPagerAdapter;
	private ViewPager viewpager;

	private void updateScreen() {
		// All six keys reach the adapter even when only one fragment is built.
		String[] description = { "help_cut_select",
				"help_cut_correct",
				"help_blur",
				"help_gray",
				"help_adjust",
				"help_shadow"};

		ArrayList<Fragment> fragments = new ArrayList<Fragment>();

		// 6 when every tutorial is shown, 1 for a single requested tutorial
		int typeOfViewPager = 1;

		if (active == -1) {
			typeOfViewPager = 6;

			fragments.add(new HelpCutSelect());
			fragments.add(new HelpCutCorrect());
			fragments.add(new HelpBlur());
			fragments.add(new HelpGray());
			fragments.add(new HelpAdjust());
			fragments.add(new HelpShadow());
		} else if (active == this.getResources().getInteger(R.integer.tutorial_cut_select)) {
			typeOfViewPager = 1;
			fragments.add(new HelpCutSelect());
		} else if (active == this.getResources().getInteger(R.integer.tutorial_cut_correct)) {
			typeOfViewPager = 1;
			fragments.add(new HelpCutCorrect());
		} else if (active == this.getResources().getInteger(R.integer.tutorial_blur)) {
			typeOfViewPager = 1;
			fragments.add(new HelpBlur());
		} else if (active == this.getResources().getInteger(R.integer.tutorial_gray)) {
			typeOfViewPager = 1;
			fragments.add(new HelpGray());
		} else if (active == this.getResources().getInteger(R.integer.tutorial_adjust)) {
			typeOfViewPager = 1;
			fragments.add(new HelpAdjust());
		} else if (active == this.getResources().getInteger(R.integer.tutorial_shadow)) {
			typeOfViewPager = 1;
			fragments.add(new HelpShadow());
		}
		viewPagerAdapter = new HelpViewPagerAdapter(getSupportFragmentManager(), description, typeOfViewPager, fragments);

		viewpager = findViewById(R.id.viewpager);
		CircleIndicator circleIndicator = findViewById(R.id.indicator);
		// With a single tutorial the indicator is hidden, though it is still bound to the pager
		// below.
		if (active != -1) {
			circleIndicator.setVisibility(View.INVISIBLE);
		}
		viewpager.setAdapter(viewPagerAdapter);
		circleIndicator.setViewPager(viewpager);
		viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageSelected(int position) {
				StatisticsManager.addHelpStartedEvent(position, false);
				// Every page is cleared first, so only the selected page runs its demo.
				// initFilteringTask must come before resetHelp because HelpAdjust.resetHelp queues
				// filters on filteringTask.
				for (int j = 0; j < viewPagerAdapter.getCount(); j++) {
					HelpBaseFragment helpBaseFragment = (HelpBaseFragment) viewPagerAdapter.getItem(j);
					helpBaseFragment.removeAll();
					if (j == position) {
						helpBaseFragment.initFilteringTask();
						helpBaseFragment.resetHelp();
						helpBaseFragment.initEventList();
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					// At drag start getCurrentItem is still the page being left. This cast, like
					// the one above, expects every page to be a HelpBaseFragment.
					HelpBaseFragment fragment = (HelpBaseFragment) viewPagerAdapter.getItem(viewpager.getCurrentItem());
					fragment.addLoopsInStatstics();
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBarColor();
		setContentView(R.layout.activity_help);
        Intent intent = getIntent();
		active = intent.getIntExtra(QuasatroConstants.KEY_ACTIVE_HELP, -1);
		setTopToolbar();
		updateScreen();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// viewpager is assigned only in updateScreen. Returning to the activity restarts the
		// current page's demo with the same steps as onPageSelected.
		if (viewpager != null) {
			HelpBaseFragment activeFragment = (HelpBaseFragment) viewPagerAdapter.getItem(viewpager.getCurrentItem());
			activeFragment.removeAll();
			activeFragment.initFilteringTask();
			activeFragment.resetHelp();
			activeFragment.initEventList();
		}

	}

	protected void setTopToolbar() {
		topToolbar = findViewById(R.id.help_top_toolbar);
		// If the layout lacks this toolbar, no close button is wired.
		if (topToolbar != null){
			ImageButton closeButton = topToolbar.findViewById(R.id.help_close_button);
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HelpActivity.this.finish();
				}
			});
		}
	}
}
