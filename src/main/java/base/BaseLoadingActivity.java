/*
 * Adds show and hide for the shared layout's loading view; GONE takes the view out of the layout,
 * so the content below it moves up.
 */
package base;

import android.view.View;

import com.tourmalinelabs.TLFleet.R;

/**
 * A fragment screen that shows a "please wait" line while it loads what it shows.
 */
public abstract class BaseLoadingActivity extends BaseFragmentActivity {

    public void showLoading() {
        findViewById(R.id.base_loading).setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        findViewById(R.id.base_loading).setVisibility(View.GONE);
    }
}
