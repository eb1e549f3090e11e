/*
 * Hosts a tab strip above a swipeable pager whose three pages are the Mobility, Arm and Exit
 * vehicle list fragments. Each of those fragments reads the saved vehicle list when its view is
 * built.
 */
package pk.com.GalvaLor.androidapp.Administration.Fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pk.com.GalvaLor.androidapp.Administration.Adapter.CommandsViewPagerAdapter;
import pk.com.GalvaLor.androidapp.R;

public class MainCommandsFragment extends Fragment {
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_main_commands, container, false);
        viewPager = view.findViewById(R.id.viewpagerMain);
        // A limit of six exceeds the three pages, so once a page's view is created it is kept
        // rather than destroyed and rebuilt when the user swipes away.
        viewPager.setOffscreenPageLimit(6);
        setupViewPager(viewPager);
        tabLayout = view.findViewById(R.id.tabsMain);
        // The link is made after setupViewPager has set the adapter, so the tabs are built from
        // its pages.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicatorColor(Color.WHITE);
        return view;
    }

    private void setupViewPager(ViewPager viewPager) {
        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than to the activity's.
        CommandsViewPagerAdapter adapter = new CommandsViewPagerAdapter(getChildFragmentManager());
        adapter.addFragment(new MobilityActionsFragment(), "Mobility");
        adapter.addFragment(new ArmActionsFragment(), "Arm");
        adapter.addFragment(new ExitActionsFragment(), "Exit");
        viewPager.setAdapter(adapter);
    }
}
