/*
 * Builds the administration menu from a layout with three tappable rows and wires each row to an
 * action. Tapping the commands row sends control through changeFragment, which swaps the host
 * activity's fragment container to the tabbed commands screen. The speed limit and settings rows
 * only show a short toast.
 */
package pk.com.GalvaLor.androidapp.Administration;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import pk.com.GalvaLor.androidapp.Administration.Fragment.MainCommandsFragment;
import pk.com.GalvaLor.androidapp.R;
import pk.com.GalvaLor.androidapp.Utility.CommonMethods;

public class AdministrationMainFragment extends Fragment
{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_administration, container, false);

        LinearLayout commandsActionButton = view.findViewById(R.id.commandsActionLL);
        // Each tap builds a new MainCommandsFragment, so its tabs read the saved vehicle list
        // again rather than reusing earlier pages.
        commandsActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFragment(new MainCommandsFragment());
            }
        });

        LinearLayout speedLimitActionButton = view.findViewById(R.id.speedLimitActionLL);
        speedLimitActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonMethods.showToast("To be done", Toast.LENGTH_SHORT);
            }
        });

        LinearLayout settingsActionButton = view.findViewById(R.id.settingsActionLL);
        settingsActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonMethods.showToast("To be done", Toast.LENGTH_SHORT);
            }
        });

        return view;
    }

    /**
     * Replaces whatever sits in the activity's fragmentFrameLayout with the target and plays the
     * enter and exit animations. The transaction is not added to the back stack, so the back
     * button does not return to this menu, and commit runs the swap asynchronously. The fragment
     * must be attached, because the call goes through getActivity().
     */
    private void changeFragment(Fragment targetFragment){
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.enter, R.anim.exit)
                .replace(R.id.fragmentFrameLayout, targetFragment, "fragment")
                .commit();
    }
}
