/*
 * Inflates fragment_feedback as its whole view, with no logic of its own.
 */
package pk.com.GalvaLor.androidapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The Feedback screen of the side menu.
 */
public class FeedbackFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // false leaves attaching to the fragment manager, which adds the view to container itself.
        return inflater.inflate(R.layout.fragment_feedback, container, false);
    }
}
