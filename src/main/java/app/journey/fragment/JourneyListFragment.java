/*
 * Lists the user's journeys, with pull-to-refresh and an empty-state view. setUpView wires the
 * list, adapter and view model, observes the view model's journey list and starts a first refresh.
 * refreshJourneys either reloads an already known collection or first looks collections up through
 * the fleet manager. Its callback stops the spinner on the UI thread and reports any failure.
 */
package app.journey.fragment;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.fleet.ServiceRegistry;
import app.job.detail.BaseFragment;
import app.journey.adapter.JourneyAdapter;
import app.journey.viewmodel.JourneyViewModel;
import app.util.SpacingDecoration;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.talvolia.view.NoResultsView;
import com.mivaren.apis.TLKit;
import com.tourmalinelabs.TLFleet.R;

import java.util.List;

import journey.sync.CollectionLookup;
import journey.sync.JourneyManager;
import journey.sync.RefreshCallback;

public class JourneyListFragment extends BaseFragment {

    public NoResultsView noResultsView;
    public SwipeRefreshLayout swipeRefresh;
    public RecyclerView recyclerView;

    public JourneyViewModel viewModel;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_journeys;
    }

    @Override
    public void setUpView(ServiceRegistry services, View view) {
        noResultsView = view.findViewById(R.id.no_results_view);
        noResultsView.setVisibility(View.GONE);
        noResultsView.setText(getString(R.string.no_journeys));
        // The view model is scoped to this fragment, so it survives configuration changes for as
        // long as the fragment exists.
        viewModel = new ViewModelProvider(this).get(JourneyViewModel.class);

        swipeRefresh = view.findViewById(R.id.swipe_refresh);
        swipeRefresh.setColorSchemeResources(R.color.accent1);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshJourneys();
            }
        });

        recyclerView = view.findViewById(R.id.recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Converts a spacing of 8 dp to pixels: at density 2.0 each gap is 16 px, and at density
        // 1.33 it is 10.64, which the cast truncates to 10.
        recyclerView.addItemDecoration(new SpacingDecoration((int) (8 *
                getResources().getDisplayMetrics().density)));
        recyclerView.setItemAnimator(new JourneyItemAnimator());
        recyclerView.setAdapter(new JourneyAdapter());
        recyclerView.setHasFixedSize(false);

        // Observed with the fragment as lifecycle owner, so updates arrive only while the fragment
        // is started. A null or empty list shows the no-results view and hides the list; any other
        // list does the reverse.
        viewModel.journeys.observe(this, new Observer<List>() {
            @Override
            public void onChanged(List journeyList) {
                JourneyAdapter adapter = (JourneyAdapter) recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.submitList(journeyList);
                    if (journeyList == null || journeyList.isEmpty()) {
                        noResultsView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        noResultsView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // The first load starts as soon as the view is set up, without waiting for a pull.
        refreshJourneys();
    }

    public final void refreshJourneys() {
        Context context = getContext();
        // Completion is handed to runOnUi before any view is touched, and the context check there
        // skips all work once the fragment has lost its context.
        JourneyManager.Callback callback = new JourneyManager.Callback() {
            @Override
            public void onComplete(final boolean success) {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        Context context = getContext();
                        if (context == null) {
                            return;
                        }
                        swipeRefresh.setRefreshing(false);
                        // A failure only shows a toast; the list keeps whatever the view model
                        // last held.
                        if (!success) {
                            app.util.AppUtils.showErrorToast(context);
                        }
                    }
                });
            }
        };
        JourneyManager manager = viewModel.manager;
        // Collections already loaded are delivered at once, otherwise they are fetched first
        if (manager.collectionId != null) {
            manager.loadCollection(callback);
        } else {
            RefreshCallback refreshCallback = new RefreshCallback(manager, callback);
            // The lookup goes through CollectionLookup and then RefreshCallback, which receives
            // the same completion callback used on the other path.
            TLKit.TLFleetManager().QueryGeoFenceCollections(1, 10, new CollectionLookup(manager, context, refreshCallback));
        }
    }

    /**
     * These lifecycle overrides only delegate to the superclass.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Uses the default animations, except that a row finishing its add animation at adapter
     * position 0 scrolls the list back to the top, so a newly added first journey is visible.
     */
    public class JourneyItemAnimator extends DefaultItemAnimator {

        @Override
        public void onRemoveStarting(RecyclerView.ViewHolder holder) {
            super.onRemoveStarting(holder);
        }

        @Override
        public void onRemoveFinished(RecyclerView.ViewHolder holder) {
            super.onRemoveFinished(holder);
        }

        @Override
        public void onAddFinished(RecyclerView.ViewHolder holder) {
            super.onAddFinished(holder);

            // getAdapterPosition returns NO_POSITION (-1) while the adapter is updating, which
            // never matches 0.
            int position = holder.getAdapterPosition();
            if (position == 0) {
                recyclerView.scrollToPosition(0);
            }
        }

        @Override
        public void onAddStarting(RecyclerView.ViewHolder holder) {
            super.onAddStarting(holder);
        }
    }
}
