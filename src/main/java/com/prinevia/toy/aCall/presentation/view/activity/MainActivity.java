/*
 * Hosts the app's main screen: a toolbar, a two-page ViewPager with tabs, and an add button that
 * opens EditTemplateActivity. onCreate sets up the application object and wires the pager through
 * the inner SectionsPagerAdapter. That adapter creates a FirstViewFragment for page 0 and a
 * TemplateListFragment for page 1, and the add button is shown only while page 1 is selected.
 * Between onStart and onStop the activity is registered on the default EventBus, so profile-change
 * events reach onMessageEvent on the main thread. The MainView methods let other code change the
 * toolbar title, logo and menu, show dialogs or finish the activity.
 */
package com.prinevia.toy.aCall.presentation.view.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.prinevia.toy.aCall.R;
import com.prinevia.toy.aCall.domain.eventbus.MyProfieChangedEvent;
import com.prinevia.toy.aCall.infra.repository.MyApplicationImpl;
import com.prinevia.toy.aCall.presentation.view.MainView;
import com.prinevia.toy.aCall.presentation.view.fragment.FirstViewFragment;
import com.prinevia.toy.aCall.presentation.view.fragment.TemplateListFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends AppCompatActivity implements MainView {

    /**
     * Page indices shared by the pager adapter, the page-change listener and onCreate; PAGE_NUM is
     * the page count the adapter reports, so adding a page means raising it and adding cases to
     * getItem and getPageTitle.
     */
    final int PAGE_FIRST_VIEW = 0;
    final int PAGE_TEMPLATE_LIST = 1;
    final int PAGE_NUM = 2;

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    Toolbar toolbar;

    /**
     * Set by SectionsPagerAdapter.getItem each time it builds the list page, so it refers to the
     * most recently created TemplateListFragment.
     */
    TemplateListFragment listFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //アプリケーションの初期化
        final MyApplicationImpl myApplication = new MyApplicationImpl();
        // The application object is created here with new rather than by the system, so its
        // context is supplied explicitly before its onCreate is run.
        myApplication.setContextForAutoBackupWorkAround(getApplicationContext());
        myApplication.onCreate();

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // On API level 35 and later the top inset is padded by hand: 48 dp is converted to pixels
        // with rounding, e.g. density 2.0 gives 48*2.0+0.5 = 96.5, cast down to 96 px.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            final AppBarLayout appBarLayout= findViewById(R.id.appbar);

            // Handle status bar insets
            int statusBarHeight = (int) (48 * getResources().getDisplayMetrics().density + 0.5f);
            appBarLayout.setPadding(0, statusBarHeight, 0, 0);
        }

        // Create the adapter that will return a fragment for each of the two
        // primary sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = findViewById(R.id.tabs);

        // The tabs take their labels from getPageTitle and stay in step with swipes.
        tabLayout.setupWithViewPager(mViewPager);


        // Calling getItem directly builds a new TemplateListFragment and, as a side effect inside
        // the adapter, stores it in listFragment.
        listFragment = (TemplateListFragment)mSectionsPagerAdapter.getItem(PAGE_TEMPLATE_LIST);

        final FloatingActionButton fabAdd = findViewById(R.id.fab_add);
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, EditTemplateActivity.class));
            }
        });

        // 一覧以外では addFab を隠す
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Only selection changes reach this method; page 1 shows the add button, while page 0
            // and any other index hide it.
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case PAGE_TEMPLATE_LIST:
                        fabAdd.show();
                        break;
                    case PAGE_FIRST_VIEW:
                    default:
                        fabAdd.hide();
                        break;

                }
            }
        });

        // Starts the mobile ads library after the UI is set up, using the activity as its context
        // on every creation of the activity.
        MobileAds.initialize(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // EventBus throws if the same subscriber registers twice, so registration is skipped when
        // it is already in place.
        if (EventBus.getDefault().isRegistered(this)) {
            return;
        }

        EventBus.getDefault().register(this);

    }

    @Override
    protected void onStop() {
        super.onStop();

        // Paired with onStart so that events are delivered only while the activity is started.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Delivered on the main thread whatever thread posted the event, so showing a toast here is
     * allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MyProfieChangedEvent event) {
        Toast.makeText(getApplicationContext(), "MyProfileChangdEvent thrownd.", Toast.LENGTH_SHORT).show();
    }


    @Override
    public void showNameAtToolbar(final String name) {
        // Null or empty names fall back to the app title string.
        if (name == null || name.length() <= 0) {
            toolbar.setTitle(getString(R.string.app_title));
        } else {
            toolbar.setTitle(name);
        }
    }

    @Override
    public void closeApp() {

        finish();
    }

    @Override
    public void refreshMenu(int menuId) {
        // inflateMenu adds to the existing menu, so clearing first keeps items from the previous
        // menu resource from piling up.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(menuId);
    }

    public void showIconToolbar(final Drawable icon) {
        toolbar.setLogo(icon);
    }

    public void showIconToolbar(int resId) {
        toolbar.setLogo(resId);
    }


    public void showAlertDialog(AlertDialog.Builder builder) {
        builder.show();
    }


    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        private static final String ARG_SECTION_NUMBER = "section_number";

        public PlaceholderFragment() {
        }


        /**
         * The section number goes into the arguments bundle so it survives fragment recreation;
         * onCreateView here does not read it and always inflates the first-view layout.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);

            return fragment;
        }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            return inflater.inflate(R.layout.fragment_first_view, container, false);
        }
    }


    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }


        /**
         * FragmentPagerAdapter calls this only when the fragment manager holds no fragment for the
         * position, so the page-1 case reassigns the outer listFragment whenever it runs.
         * Positions other than 0 and 1 get a placeholder numbered position+1.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            Fragment fragment = null;


            switch (position) {
                case PAGE_FIRST_VIEW:
                    fragment = new FirstViewFragment();
                    break;

                case PAGE_TEMPLATE_LIST:
                    listFragment = new TemplateListFragment();
                    fragment = listFragment;
                    break;

                default:
                    fragment = PlaceholderFragment.newInstance(position + 1);
                    break;
            }


            return fragment;
        }

        @Override
        public int getCount() {
            // Show 2 total pages.
            return PAGE_NUM;
        }

        /**
         * Positions other than the two pages return null, leaving such tabs without a label.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            CharSequence title = null;

            switch (position) {
                case PAGE_FIRST_VIEW:
                    title = getString(R.string.label_main_view);

                    break;

                case PAGE_TEMPLATE_LIST:
                    title = getString(R.string.label_sms_and_mail);
                    break;

                default:
                    break;
            }

            return title;
        }

    }

}
