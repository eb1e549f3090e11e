/*
 * Hosts the app's main screen, where a drawer menu overlays one frame layout whose content is
 * swapped between fragments. onCreate picks the first fragment from the FROM_BUTTON extra of the
 * launching intent. Each drawer handler that has a screen empties the back stack, replaces the
 * fragment and closes the drawer. Every swap goes through changeFragment, so the frame holds one
 * fragment under one tag, and changeFragment itself never adds a back-stack entry. Drawer entries
 * without a screen only show a placeholder toast.
 */
package pk.com.GalvaLor.androidapp.Activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import net.simonvt.menudrawer.MenuDrawer;

import pk.com.GalvaLor.androidapp.Administration.AdministrationMainFragment;
import pk.com.GalvaLor.androidapp.FeedbackFragment;
import pk.com.GalvaLor.androidapp.Home.Fragment.VehiclesListFragment;
import pk.com.GalvaLor.androidapp.NewsFeed.Fragment.MainNewsFragment;
import pk.com.GalvaLor.androidapp.R;
import pk.com.GalvaLor.androidapp.Utility.CommonMethods;

public class MainActivity extends FragmentActivity {

    private MenuDrawer mMenuDrawer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is handed to the drawer rather than to the activity, and onContentChanged is
        // then called by hand because Activity.setContentView is bypassed.
        mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.OVERLAY);
        mMenuDrawer.setContentView(R.layout.activity_main);
        onContentChanged();
        mMenuDrawer.setMenuView(R.layout.drawer_menu_layout);
        // TOUCH_MODE_NONE disables swipe gestures, so the menu opens only through
        // btnMenuDrawer_Click.
        mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);

        String btnString = "";
        // With no extras at all, getExtras returns null and getString throws, so the catch shows
        // the vehicle list. btnString stays empty, and the default branch below skips a second
        // replace because extras are still null. SignInActivity starts this activity with no
        // extras, so this is its path.
        try{
            Bundle extras = getIntent().getExtras();
            btnString =  extras.getString("FROM_BUTTON", "");
        }
        catch (Exception e){
            changeFragment(new VehiclesListFragment());
        }

        switch (btnString){
            case "administration_button":
                changeFragment(new AdministrationMainFragment());
                break;
            case "feed_back_button":
                changeFragment(new FeedbackFragment());
                break;
            default:
                // Reached when extras exist but FROM_BUTTON is missing or unknown; for example, a
                // bundle holding only other keys shows the vehicle list.
                if (getIntent().getExtras() != null)
                    changeFragment(new VehiclesListFragment());
                break;
        }

    }


    @Override
    public void onBackPressed() {
        int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
        // When entries exist, all of them are popped in one step (null name, inclusive) rather
        // than one at a time; only an empty stack lets the activity handle back normally.
        if (backStackCount == 0) {
            super.onBackPressed();
        }
        else {
            getSupportFragmentManager().popBackStack(null,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    private void changeFragment(Fragment fragment) {
        // Replaces whatever sits in fragmentFrameLayout under the shared tag "fragment", with a
        // fade; no back-stack entry is added here.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragmentFrameLayout , fragment, "fragment")
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit();
    }

    public void btnMenuDrawer_Click(View v) {
        mMenuDrawer.openMenu();
    }

    /**
     * Pops up to and including the oldest entry, which empties the back stack; it does nothing
     * when the stack is already empty.
     */
    private void clearBackStack() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry first = fm.getBackStackEntryAt(0);
            fm.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    public void homeBtn_Click(View v) {
        // Clearing first means a later back press cannot return to screens from before this drawer
        // choice.
        clearBackStack();
        changeFragment(new VehiclesListFragment());
        mMenuDrawer.closeMenu();
    }

    public void AdministrationBtn_Click(View v){
        clearBackStack();
        changeFragment(new AdministrationMainFragment());
        mMenuDrawer.closeMenu();
    }

    public void newsFeedBtn_Click(View v) {
        clearBackStack();
        changeFragment(new MainNewsFragment());
        mMenuDrawer.closeMenu();
    }


    public void feedBackBtn_Click(View v) {
        clearBackStack();
        changeFragment(new FeedbackFragment());
        mMenuDrawer.closeMenu();
    }

    public void alertsBtn_Click(View v) {
        // These entries only show a toast and close the menu; the current fragment stays in place.
        CommonMethods.showToast("To be done", Toast.LENGTH_SHORT);
        mMenuDrawer.closeMenu();
    }

    public void dashBoardBtn_Click(View v) {
            CommonMethods.showToast("To be done", Toast.LENGTH_SHORT);
        mMenuDrawer.closeMenu();
    }

    public void contactUsBtn_Click(View v) {
            CommonMethods.showToast("To be done", Toast.LENGTH_SHORT);
        mMenuDrawer.closeMenu();
    }


    public void aboutUsBtn_Click(View v) {
            CommonMethods.showToast("To be done", Toast.LENGTH_SHORT);
        mMenuDrawer.closeMenu();
    }

}
