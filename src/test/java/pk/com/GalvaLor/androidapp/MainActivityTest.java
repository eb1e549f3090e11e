/*
 * Robolectric tests of the main screen: the side drawer opens from Menu, its buttons swap the
 * fragment in the content frame or toast "To be done", back then finishes the activity, and the
 * FROM_BUTTON extra picks the first fragment shown.
 */
package pk.com.GalvaLor.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import net.simonvt.menudrawer.MenuDrawer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import pk.com.GalvaLor.androidapp.Activity.MainActivity;
import pk.com.GalvaLor.androidapp.Administration.AdministrationMainFragment;
import pk.com.GalvaLor.androidapp.Home.Fragment.VehiclesListFragment;
import pk.com.GalvaLor.androidapp.NewsFeed.Fragment.MainNewsFragment;

public class MainActivityTest extends AppTestCase {

    /**
     * Depth-first search for the first MenuDrawer under view, since the test holds no reference to
     * it and finds it by type.
     */
    private static MenuDrawer drawerIn(View view) {
        if (view instanceof MenuDrawer) {
            return (MenuDrawer) view;
        }
        // The instanceof test ends the loop at once for a leaf view, which then returns null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            MenuDrawer drawer = drawerIn(((ViewGroup) view).getChildAt(i));
            if (drawer != null) {
                return drawer;
            }
        }
        return null;
    }

    /**
     * Finds the button by its label in the drawer's menu view and idles the looper so the
     * resulting fragment swap is committed.
     */
    private static void tap(MenuDrawer drawer, String button) {
        withText(drawer.getMenuView(), button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void menuOpensTheDrawerWhoseButtonsOpenScreensOrSayToBeDone() throws Exception {
        MainActivity main = signedIn();
        assertTrue(shown(main) instanceof VehiclesListFragment);
        MenuDrawer drawer = drawerIn(main.getWindow().getDecorView());
        assertEquals(MenuDrawer.STATE_CLOSED, drawer.getDrawerState());

        withText(drawer.getContentContainer(), "Menu").performClick();
        // Only "not closed" is asserted, since the drawer may still be opening when the click
        // returns.
        assertNotEquals(MenuDrawer.STATE_CLOSED, drawer.getDrawerState());

        tap(drawer, "Administration");
        assertTrue(shown(main) instanceof AdministrationMainFragment);
        tap(drawer, "News Feed");
        assertTrue(shown(main) instanceof MainNewsFragment);
        tap(drawer, "Feedback");
        assertTrue(shown(main) instanceof FeedbackFragment);
        tap(drawer, "Home");
        assertTrue(shown(main) instanceof VehiclesListFragment);
        for (String button : new String[]{"Alerts", "Dashboard", "Contact Us", "About Us"}) {
            ShadowToast.reset();
            tap(drawer, button);
            // The button name is the assertion message, so a failure says which button did not
            // toast.
            assertEquals(button, "To be done", ShadowToast.getTextOfLatestToast());
        }

        // After the screens above, back finishes the activity rather than returning to an earlier
        // one.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void fromButtonExtraOpensThatScreenFirstElseTheVehiclesList() {
        Intent administration = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("FROM_BUTTON", "administration_button");
        assertTrue(shown(openMain("[]", administration)) instanceof AdministrationMainFragment);
        Intent feedback = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("FROM_BUTTON", "feed_back_button");
        assertTrue(shown(openMain("[]", feedback)) instanceof FeedbackFragment);
        // An unrecognised FROM_BUTTON value falls back to the vehicles list, as does an intent
        // without the extra.
        Intent unknown = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("FROM_BUTTON", "alerts_button");
        assertTrue(shown(openMain("[]", unknown)) instanceof VehiclesListFragment);
        Intent noButton = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("OTHER", 1);
        assertTrue(shown(openMain("[]", noButton)) instanceof VehiclesListFragment);
    }
}
