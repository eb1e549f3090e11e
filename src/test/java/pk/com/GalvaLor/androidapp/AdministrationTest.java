/*
 * Robolectric tests of the Administration screen: its placeholder tiles toast, the Commands tile
 * opens three titled tabs whose lists show the stored vehicles, returning or rebuilding a tab
 * keeps one row per vehicle, and empty or unreadable stored lists end in toasts.
 */
package pk.com.GalvaLor.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import pk.com.GalvaLor.androidapp.Activity.MainActivity;
import pk.com.GalvaLor.androidapp.Administration.Adapter.CommandsViewPagerAdapter;
import pk.com.GalvaLor.androidapp.Administration.Fragment.MainCommandsFragment;
import pk.com.GalvaLor.androidapp.Utility.Reason;

public class AdministrationTest extends AppTestCase {
    /**
     * Index i holds the ListView id of tab i, in Mobility, Arm, Exit order.
     */
    private static final int[] TAB_LISTS = {R.id.mobilityVehiclesListview, R.id.armVehiclesListview,
            R.id.exitVehiclesListview};

    /**
     * Clicks a view in the shown fragment, then idles the main looper so fragment transactions and
     * toasts posted by the click have run.
     */
    private static void click(MainActivity main, int id) {
        shown(main).getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Skips sign-in: stores the given vehicles string and opens MainActivity with FROM_BUTTON set
     * to the Administration screen.
     */
    private static MainActivity administration(String vehicles) {
        return openMain(vehicles, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("FROM_BUTTON", "administration_button"));
    }

    @Test
    public void commandsOpenTabsThatListTheStoredVehicles() throws Exception {
        MainActivity main = signedIn();
        main.AdministrationBtn_Click(null);
        shadowOf(Looper.getMainLooper()).idle();
        for (int tile : new int[]{R.id.speedLimitActionLL, R.id.settingsActionLL}) {
            ShadowToast.reset();
            click(main, tile);
            assertEquals("To be done", ShadowToast.getTextOfLatestToast());
        }

        click(main, R.id.commandsActionLL);
        assertTrue(shown(main) instanceof MainCommandsFragment);
        TabLayout tabs = (TabLayout) shown(main).getView().findViewById(R.id.tabsMain);
        ViewPager pager = (ViewPager) shown(main).getView().findViewById(R.id.viewpagerMain);
        String[] titles = {"Mobility", "Arm", "Exit"};
        assertEquals(3, tabs.getTabCount());
        for (int tab = 0; tab < 3; tab++) {
            assertEquals(titles[tab], tabs.getTabAt(tab).getText());
            ListView list = (ListView) ((CommandsViewPagerAdapter) pager.getAdapter()).getItem(tab).getView()
                    .findViewById(TAB_LISTS[tab]);
            // All three tabs show the same three signed-in vehicles; row 2 is read as alias and
            // reason joined by texts.
            assertEquals(3, list.getAdapter().getCount());
            assertEquals("Car ISB-303 | Ignition off", texts(list.getAdapter().getView(2, null, list),
                    R.id.vehicle_alias, R.id.vehicle_reason));
        }
    }

    @Test
    public void commandsOpenedAgainOrATabRebuiltListEachVehicleOnce() {
        MainActivity main = administration("[" + VehiclesListTest.TRUCK + "]");
        click(main, R.id.commandsActionLL);
        main.homeBtn_Click(null);
        main.AdministrationBtn_Click(null);
        // Going home and back rebuilds the Administration screen; idling lets that transaction
        // finish before Commands is clicked again.
        shadowOf(Looper.getMainLooper()).idle();
        click(main, R.id.commandsActionLL);
        ViewPager pager = (ViewPager) shown(main).getView().findViewById(R.id.viewpagerMain);
        for (int tab = 0; tab < 3; tab++) {
            assertEquals(1, ((ListView) pager.findViewById(TAB_LISTS[tab])).getAdapter().getCount());
            Fragment page = ((CommandsViewPagerAdapter) pager.getAdapter()).getItem(tab);
            // commitNow runs each transaction at once; detach then attach recreates the page's
            // view, so the count of 1 checks that rebuilding does not add the vehicle again.
            page.getFragmentManager().beginTransaction().detach(page).commitNow();
            page.getFragmentManager().beginTransaction().attach(page).commitNow();
            assertEquals(1, ((ListView) page.getView().findViewById(TAB_LISTS[tab])).getAdapter().getCount());
        }
    }

    @Test
    public void tabsToastWhenNoVehiclesOrAnUnreadableList() {
        click(administration("[]"), R.id.commandsActionLL);
        assertEquals("No Vehicles Found", ShadowToast.getTextOfLatestToast());
        // An empty string is not a JSON array, so the stored list cannot be read and the
        // JSON_EXCEPTION message shows.
        click(administration(""), R.id.commandsActionLL);
        assertEquals(Reason.JSON_EXCEPTION.getMessage(), ShadowToast.getTextOfLatestToast());
    }
}
