/*
 * Hosts one dictionary tab, whose type comes from the "TYPE" argument: a ListFragment and a
 * DetailFragment, either side by side when the layout holds List_Frag or as two pages of a
 * ViewPager2. onCreateView creates or finds both children and calls their setup methods.
 * SearchText and showDetailForItem look words up through BisObject, update the list's edit box,
 * pass the entry to DetailFragment and flip the pager. Preferences named by the type prefix keep
 * the current page and a pending search text, which onResume consumes once.
 */
package alnoria.common.code;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

public class DictActivity extends Fragment {
    public String msSelection = "";

    /**
     * True when the layout contains List_Frag. Single-pane mode uses mViewPager instead.
     */
    boolean bTwoPanel = true;
    /**
     * Values 0 to 3 map to the prefixes in getTypePrefix.
     */
    int mDictType;

    DetailFragment mDetailFragment;
    ListFragment mListFragment;
    ViewPager2 mViewPager;
    AudioManager audio;
    BisObject mBisObject;
    private ClipboardManager clipboard;

    SectionsPagerAdapter mSectionsPagerAdapter;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Requires a "TYPE" argument and a MainActivity host.
        Bundle bundle = this.getArguments();
        MainActivity activity = (MainActivity) getActivity();
        mDictType = bundle.getInt("TYPE");
        mBisObject = activity.mBisObject;
        audio = activity.audio;
        View rootView = inflater.inflate(Const.GetResource(R.layout.fragment_main_dt), container, false);

        if (null == getChildFragmentManager().findFragmentById(Const.GetResource(R.id.List_Frag))) {
            bTwoPanel = false;
        } else {
            bTwoPanel = true;
        }

        if (!bTwoPanel) {
            // The child fragments are kept in fields, so a recreated view reuses the same
            // instances.
            if (null == mListFragment) {
                mListFragment = new ListFragment();
            }
            if (null == mDetailFragment) {
                mDetailFragment = new DetailFragment();
            }
            // An adapter serves one pager, so each view gets its own; it finds the held fragments.
            mSectionsPagerAdapter = new SectionsPagerAdapter(this);

            // Set up the ViewPager with the sections adapter. A recreated view has a new pager.
            mViewPager = rootView.findViewById(Const.GetResource(R.id.container));
            mViewPager.setAdapter(mSectionsPagerAdapter);
        } else {
            if (null == mListFragment) {
                mListFragment = (ListFragment) getChildFragmentManager().findFragmentById(Const.GetResource(R.id.List_Frag));
            }

            if (null == mDetailFragment) {
                mDetailFragment = (DetailFragment) getChildFragmentManager().findFragmentById(Const.GetResource(R.id.Detail_Frag));
            }
        }

        if (mListFragment != null) {
            mListFragment.SetupListFragment(this);
        }

        if (mDetailFragment != null) {
            mDetailFragment.SetupDetailFragment(this);
        }

        return rootView;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Names per-tab preference files. For example, type 2 gives "hs", so DetailFragment uses
     * "DetailFraghs". Unknown types give "".
     */
    public String getTypePrefix() {
        switch (mDictType) {
            case 0:
                return "dt1";

            case 1:
                return "dt2";

            case 2:
                return "hs";

            case 3:
                return "fv";
        }
        return "";
    }

    @Override
    public void onPause() {
        super.onPause();

        // The page is saved only in single-pane mode. commit writes synchronously.
        if (!bTwoPanel && mViewPager != null) {
            SharedPreferences.Editor editor = getActivity().getSharedPreferences("DictActivity" + getTypePrefix(), Context.MODE_PRIVATE).edit();
            editor.putInt("Current_Page", mViewPager.getCurrentItem());
            editor.commit();
        }
    }

    @Override
    public void onResume() {
        Log.d("Resume checking", "DictActivity Start");
        super.onResume();
        Log.d("Resume checking", "DictActivity End");

        SharedPreferences sharedPref;

        // Set current page
        if (!bTwoPanel) {
            // Restores the saved page without animation. It defaults to 0, the list.
            sharedPref = getActivity().getSharedPreferences("DictActivity" + getTypePrefix(), Context.MODE_PRIVATE);
            int currentPage = sharedPref.getInt("Current_Page", 0);
            mViewPager.setCurrentItem(currentPage, false);
        }

        sharedPref = getActivity().getSharedPreferences("DictActivity" + getTypePrefix(), Context.MODE_PRIVATE);
        // The pending search is cleared before use, so it runs on one resume only.
        String pendingSearch = sharedPref.getString("Search_Text", "");
        if (pendingSearch != null && pendingSearch.length() > 0) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("Search_Text", "");
            editor.commit();

            msSelection = pendingSearch;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The view may be gone by now, if the screen was left meanwhile.
                    if (getView() != null) {
                        SearchText(msSelection);
                    }
                }
            }, 100);
        }
    }

    /**
     * Pager adapter with the list page and the detail page.
     */
    public class SectionsPagerAdapter extends FragmentStateAdapter {

        public SectionsPagerAdapter(@NonNull Fragment fragment) {
            super(fragment);
        }

        /**
         * Position 0 returns the held list fragment, and any other position returns the held
         * detail fragment.
         */
        @NonNull
        @Override
        public Fragment createFragment(int position) {
            if (position == 0) {
                return mListFragment;
            } else if (position == 1) {
                return mDetailFragment;
            }
            return mDetailFragment;
        }

        @Override
        public int getItemCount() {
            return 2;
        }
    }

    /**
     * Lowercases the text ("Hello" becomes "hello") and scrolls the list to the looked-up
     * position. On an exact match, the entry is shown and the pager moves to the detail page;
     * otherwise it moves to the list page.
     */
    public void SearchText(String text) {
        if (mBisObject == null) {
            return;
        }

        String word = text.toLowerCase();
        if (word.length() <= 0) {
            return;
        }

        // A one-element array serves as the out parameter for the exact-match flag.
        boolean[] bExactly = new boolean[1];
        long lPos = mBisObject.lookUpWord(word, mDictType, bExactly);
        mListFragment.UpdateEditBox(word, true);

        ListView actList = getView().findViewById(Const.GetResource(R.id.listview));
        if (actList != null) {
            actList.setSelection((int) lPos);
        }

        if (bExactly[0]) {
            String detail = mBisObject.getDetailOfPosition((int) lPos, mDictType);
            // The word is read from mCurrentWord after getDetailOfPosition, the same order
            // showDetailForItem uses.
            word = mBisObject.mCurrentWord.getWord();
            mDetailFragment.ShowDetail(detail, word, mBisObject.mCurrentWord.iDictType);

            if (!bTwoPanel && mViewPager != null) {
                mViewPager.setCurrentItem(1, true);
            }
        } else {
            if (!bTwoPanel && mViewPager != null) {
                mViewPager.setCurrentItem(0, true);
            }
        }
    }

    /**
     * Opens the entry at a list position. The pager moves to the detail page before the entry
     * loads.
     */
    public void showDetailForItem(int position) {
        if (!bTwoPanel && mViewPager != null) {
            mViewPager.setCurrentItem(1, true);
        }

        String detail = mBisObject.getDetailOfPosition(position, mDictType);
        String word = mBisObject.mCurrentWord.getWord();

        mListFragment.UpdateEditBox(word, true);

        mDetailFragment.ShowDetail(detail, word, mBisObject.mCurrentWord.iDictType);
    }

    /**
     * Runs after a favorite toggle so the list icons match the store.
     */
    public void RefreshFavoriteStatus() {
        if (mListFragment != null) {
            mListFragment.RefreshIconsStatus();
        }
    }

    /**
     * Does nothing in two-pane mode. In pager mode it moves from the detail page back to the list.
     */
    public void OnBackClick() {
        if (bTwoPanel) {
            return;
        }
        if (mViewPager != null && mViewPager.getCurrentItem() == 1) {
            mViewPager.setCurrentItem(0, true);
        }
    }
}
