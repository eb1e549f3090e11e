/*
 * Inflates fragment_news_feed as its whole view and adds no behaviour.
 */
package pk.com.GalvaLor.androidapp.NewsFeed.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pk.com.GalvaLor.androidapp.R;

/**
 * The News Feed screen of the side menu.
 */
public class MainNewsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_news_feed, container, false);
    }
}
