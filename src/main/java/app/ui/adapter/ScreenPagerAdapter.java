/*
 * Feeds a list of picture page fragments to a view pager, using the list size as the page count
 * and handing back the fragment at each requested position.
 */
package app.ui.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.activitysummary.PicturePageFragment;

import java.util.List;

public class ScreenPagerAdapter extends FragmentStatePagerAdapter {
	public List<PicturePageFragment> pages;

	//------------------------------------
	//	CONSTRUCTOR
	//------------------------------------
	public ScreenPagerAdapter(FragmentManager fm, List<PicturePageFragment> pages) {
		// Behavior flag 1 is BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the visible page is
		// resumed.
		super(fm, 1);

		//Write argument as the page list
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return this.pages.size();
	}

	@NonNull
	@Override
	public Fragment getItem(int position) {
		// The pager asks only for positions below getCount, so the index stays within the list.
		return this.pages.get(position);
	}
}
