/*
 * setUpView binds the toolbar, the job list adapter and a scroll listener, then registers two
 * local broadcast receivers, and onDestroyView unregisters both. The adapter always reads its rows
 * from JobService, so every receiver path ends with setJobs. openJob is static, so any shown
 * fragment can push a job's details over itself.
 */
package app.job.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.fleet.JobService;
import app.fleet.ServiceRegistry;

import app.activity.KeyboardHost;
import com.tourmalinelabs.TLFleet.R;

/**
 * The main screen: a toolbar with the Bluetooth LE state and the job list, loaded page by page
 * from the job service and redrawn when the service tells the list changed.
 */
public class DashboardFragment extends BaseFragment {
    public ImageView bluetoothIcon;
    public RecyclerView jobList;
    public JobListAdapter adapter;
    public BroadcastReceiver bluetoothReceiver;
    public BroadcastReceiver jobListReceiver;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_dashboard;
    }

    @Override
    public void setUpView(ServiceRegistry services, View view) {
        final Context context = requireContext();
        final JobService jobService = getJobService();
        view.findViewById(R.id.dashboard_toolbar).setOnClickListener(new ToolbarClickListener(this));
        bluetoothIcon = view.findViewById(R.id.dashboard_bluetooth);
        // Starts with the off icon until a Bluetooth LE state broadcast reaches
        // BluetoothStateReceiver.
        bluetoothIcon.setImageResource(R.drawable.btle_off);

        // The cast needs the hosting activity to implement KeyboardHost; any other host throws
        // ClassCastException here.
        adapter = new JobListAdapter(this, (KeyboardHost) requireActivity());
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        jobList = view.findViewById(R.id.dashboard_job_list);
        jobList.setLayoutManager(layoutManager);
        jobList.setAdapter(adapter);
        // The next page loads once the last row comes into view.
        jobList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Fires on every scroll event while the last row is visible: with 20 rows,
                // position 19 is >= 19, so loadMoreJobs is called, possibly many times in one
                // fling. With an empty list both sides are -1 and the check passes.
                if (layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                    jobService.loadMoreJobs(null);
                }
            }
        });

        // Local broadcasts stay inside the app process, so these receivers hear only the app's own
        // intents.
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(context);
        IntentFilter bluetoothFilter = new IntentFilter();
        bluetoothFilter.addAction("com.talvolia.broadcast.BROADCAST_VEDAS_BT_LE_STATE_CONNECTED");
        bluetoothFilter.addAction("com.talvolia.broadcast.BROADCAST_VEDAS_BT_LE_STATE_DISCONNECTED");
        bluetoothReceiver = new BluetoothStateReceiver(this);
        broadcasts.registerReceiver(bluetoothReceiver, bluetoothFilter);

        IntentFilter listFilter = new IntentFilter();
        listFilter.addAction("com.talvolia.broadcast.JOB_LIST_UPDATE");
        listFilter.addAction("com.talvolia.broadcast.JOB_LIST_UPDATED");
        listFilter.addAction("com.talvolia.broadcast.JOB_LIST_MORE_LOADED");
        listFilter.addAction("com.talvolia.broadcast.JOB_UPDATED");
        jobListReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // JOB_LIST_UPDATE asks for a reload; the service's own one (sent while it loads)
                // is dropped by refreshJobs.
                if ("com.talvolia.broadcast.JOB_LIST_UPDATE".equals(intent.getAction())) {
                    jobService.refreshJobs(false, null);
                }
                // All four list actions, including the update request, end by rebinding the
                // adapter to the service's current jobs.
                adapter.setJobs(jobService);
            }
        };
        broadcasts.registerReceiver(jobListReceiver, listFilter);

        // The cached jobs are shown first so the list is not blank while refreshJobs(true) runs;
        // later changes arrive through jobListReceiver.
        adapter.setJobs(jobService);
        jobService.refreshJobs(true, null);
    }

    /**
     * Shows the job's details in place of the shown fragment (the dashboard, or a job's details);
     * back returns to it.
     */
    public static void openJob(Fragment shown, int jobId) {
        JobDetailsFragment details = new JobDetailsFragment();
        Bundle args = new Bundle();
        args.putInt("KeyJobId", jobId);
        details.setArguments(args);
        // The container id is taken from the shown fragment's parent view, so that fragment must
        // have a view inside a container with an id.
        shown.getParentFragmentManager().beginTransaction()
                .replace(((View) shown.requireView().getParent()).getId(), details, "job_details")
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onDestroyView() {
        // Unregistering here pairs with the registration in setUpView, so a rebuilt view registers
        // fresh receivers and the old ones stop touching views that are gone.
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(requireContext());
        broadcasts.unregisterReceiver(bluetoothReceiver);
        broadcasts.unregisterReceiver(jobListReceiver);
        super.onDestroyView();
    }
}
