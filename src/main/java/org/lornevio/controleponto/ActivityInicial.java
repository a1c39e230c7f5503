/*
 * Runs the app's main screen as four swipeable pages, each paired with an action bar tab. The
 * inner pager adapter supplies each page's fragment, its uppercase title and its icon by position.
 * A pager listener and the tab listener methods keep the selected tab and the visible page on the
 * same index. onCreate ends by calling verificarAtualizacaoHistorico. onDestroy closes the data
 * source shared through the base class.
 */
package org.lornevio.controleponto;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

public class ActivityInicial extends GenericActivity implements
		ActionBar.TabListener {

	SectionsPagerAdapter mSectionsPagerAdapter;
	ViewPager mViewPager;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (controlePontoDataSource != null) {
			controlePontoDataSource.close();
			controlePontoDataSource = null;

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_principal);

		// Tab navigation is switched on before the loop below adds the tabs, so those tabs are
		// shown.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setDisplayShowTitleEnabled(true);

		// Create the adapter that will return a fragment for each of the
		// primary sections of the app.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		// A swipe selects the matching tab, and selecting a tab calls onTabSelected, which moves
		// the pager; together they keep tab index and page index equal.
		mViewPager
				.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						actionBar.setSelectedNavigationItem(position);
					}
				});
		// One tab is built per page, in adapter order, so tab i always maps to page i; each tab
		// uses the custom layout filled with that page's title and icon.
		for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
			View tabView = getLayoutInflater()
					.inflate(R.layout.tab_custom_view, null);
			TextView textView = (TextView) tabView
					.findViewById(R.id.txtCustomTab);
			ImageView imageView = (ImageView) tabView
					.findViewById(R.id.imgCustomTab);
			textView.setText(mSectionsPagerAdapter.getPageTitle(i));
			imageView.setImageResource(mSectionsPagerAdapter.getIcon(i));
			actionBar.addTab(actionBar.newTab().setCustomView(tabView)
					.setTabListener(this));
		}

		// Runs only after the pager and tabs exist.
		verificarAtualizacaoHistorico();
	}

	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * A new fragment is created for each known position; any other position leaves the
		 * fragment null.
		 */
		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case TAB_HOME:
				fragment = new HomeFragment();
				break;
			case TAB_PONTOS_MENSAL:
				fragment = new PontosMensalFragment();
				break;
			case TAB_PONTOS_ANUAL:
				fragment = new PontosAnualFragment();
				break;
			case TAB_PONTOS_TOTAL:
				fragment = new PontosTotalFragment();
				break;
			default:
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// Must match the four positions handled in getItem, getPageTitle and getIcon; a higher
			// count would give a null fragment, a null title and icon 0.
			return 4;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are uppercased with the device's default locale.
			Locale l = Locale.getDefault();
			switch (position) {
			case TAB_HOME:
				return getString(R.string.title_activity_home).toUpperCase(l);
			case TAB_PONTOS_MENSAL:
				return getString(R.string.title_activity_pontos_mensal).toUpperCase(l);
			case TAB_PONTOS_ANUAL:
				return getString(R.string.title_activity_pontos_anual).toUpperCase(l);
			case TAB_PONTOS_TOTAL:
				return getString(R.string.title_activity_pontos_total).toUpperCase(l);
			}
			return null;
		}

		/**
		 * Returns the drawable id for a tab, or 0 when the position is not one of the four tabs.
		 */
		public int getIcon(int position) {
			switch (position) {
			case TAB_HOME:
				return R.drawable.ic_tab_home;
			case TAB_PONTOS_MENSAL:
				return R.drawable.ic_tab_mensal;
			case TAB_PONTOS_ANUAL:
				return R.drawable.ic_tab_anual;
			case TAB_PONTOS_TOTAL:
				return R.drawable.ic_tab_relatorio_total;
			}
			return 0;
		}
	}

	public void onTabSelected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
		mViewPager.setCurrentItem(tab.getPosition());
	}

	public void onTabUnselected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
	}

	public void onTabReselected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
	}

}
