/*
 * Base class for screens built from fragments in one shared layout. onCreate inflates the layout,
 * finds the root and the two containers, then calls onSetupContent, onSessionReady and
 * onContentReady in that order; the last two are skipped if onSetupContent finished the screen.
 * All fragment changes are committed allowing state loss, so they never throw after the state has
 * been saved, but a change made then can be lost on restore. Most commits stay queued until
 * commitFragments runs them.
 */
package base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.fleet.ServiceRegistry;

import com.tourmalinelabs.TLFleet.R;

import fragments.NavigationListener;

import state.ScreenState;

/**
 * A screen made of fragments: a toolbar fragment above a content container that holds either one
 * content fragment or a list of row fragments. The subclass fills it in onSetupContent, then in
 * onSessionReady with the app's services; the toolbar's back and confirm come to
 * onBackButtonClicked and onConfirm.
 */
public abstract class BaseFragmentActivity extends AppCompatActivity implements NavigationListener {
    public View rootView;
    public ViewGroup toolbarContainer;
    public ViewGroup fragmentContainer;
    /** While set, the screen ignores back. */
    public boolean navigationLocked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The containers can only be found after the layout is set; subclasses reach them through
        // these fields from onSetupContent onward.
        setContentView(R.layout.activity_base_fragment);
        rootView = findViewById(R.id.base_root);
        toolbarContainer = findViewById(R.id.base_toolbar_container);
        fragmentContainer = findViewById(R.id.base_fragment_container);
        onSetupContent(new ScreenState(savedInstanceState));
        // A subclass that calls finish() inside onSetupContent stops here and never receives the
        // services or the ready call.
        if (!isFinishing()) {
            onSessionReady(getManagers());
            onContentReady();
        }
    }

    /** Builds the screen when it is created. */
    public void onSetupContent(ScreenState savedInstanceState) {
    }

    /** Builds the screen from the app's services. */
    public void onSessionReady(ServiceRegistry session) {
    }

    /** The screen has been built. */
    public void onContentReady() {
    }

    @Override
    public void onBackButtonClicked() {
        onBackPressed();
    }

    @Override
    public void onConfirm() {
    }

    /** A row screen's back. */
    public void onNavigationBack() {
        onBackPressed();
    }

    /** The app's services, by registry slot. */
    public ServiceRegistry getManagers() {
        return ServiceRegistry.getInstance(this);
    }

    /** Organization names, default vehicles and personal info. */
    public ScreenCache getDataStore() {
        // Returns a new cache object on each call; it holds only the context, so nothing is shared
        // between calls.
        return new ScreenCache(this);
    }

    public ScreenCache getCache() {
        return getDataStore();
    }

    /** Shows the toolbar container. */
    public void setupToolbar() {
        // Only makes the container visible; the toolbar fragment itself is placed by
        // setToolbarFragment.
        toolbarContainer.setVisibility(View.VISIBLE);
    }

    public void setToolbarFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(toolbarContainer.getId(), fragment)
                .commitAllowingStateLoss();
    }

    /** Shows the fragment as the screen's content, in place of what the content container held. */
    public void setContentFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // New content slides in from the right while the old content slides out to the left;
        // replaceContentFragment does the same swap without animation.
        transaction.setCustomAnimations(R.anim.right_slide_in, R.anim.left_slide_out);
        transaction.replace(fragmentContainer.getId(), fragment).commitAllowingStateLoss();
    }

    public void replaceContentFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(fragmentContainer.getId(), fragment)
                .commitAllowingStateLoss();
    }

    /** Adds a row below the content container's others. */
    public void addFragment(Fragment fragment) {
        addFragmentWithTag(fragmentContainer.getId(), fragment, null);
    }

    public void addFragmentWithTag(int containerId, Fragment fragment, String tag) {
        // Adds without replacing, so rows build up in the order their transactions run; a tag lets
        // the fragment manager find the fragment again later.
        getSupportFragmentManager().beginTransaction().add(containerId, fragment, tag).commitAllowingStateLoss();
    }

    /** Removes every fragment of the screen, toolbar and content. */
    public void clearFragments() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Every fragment of the manager is listed, so both the toolbar and the content fragments
        // are removed.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            transaction.remove(fragment);
        }
        // Committed at once, so a screen that rebuilds right afterwards starts from empty
        // containers instead of leftover fragments.
        transaction.commitNowAllowingStateLoss();
    }

    /** Removes the rows of the content container. */
    public void clearContent() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // A fragment added to a container takes that container's id as its own, so this
            // matches only the content rows and leaves the toolbar in place.
            if (fragment.getId() == fragmentContainer.getId()) {
                transaction.remove(fragment);
            }
        }
        transaction.commitNowAllowingStateLoss();
    }

    /** Runs the fragment changes made so far. */
    public void commitFragments() {
        // Queued commits run later on the main thread; this runs them now, so the added fragments
        // exist when the caller continues.
        getSupportFragmentManager().executePendingTransactions();
    }

    public void commitFragmentsWithoutAnimation() {
        getSupportFragmentManager().executePendingTransactions();
    }
}
