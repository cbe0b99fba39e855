/*
 * A header view that inflates its layout into itself. On refresh it shows a loading text, asks
 * ScoreService for the report, and replaces the text with ready, none or failed once the answer
 * arrives, always on the main thread.
 */
package app.job.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.fleet.ScoreService;

import com.talvolia.datamodel.BWScoreReport;
import com.tourmalinelabs.TLFleet.R;

/**
 * Header of the trips list showing the state of the user's driving score report from
 * ScoreService.
 */
public class ScoreHeaderView extends LinearLayout {

    public final TextView scoreText;

    public ScoreHeaderView(Context context) {
        super(context);
        // Inflates straight into this LinearLayout, so the lookup below finds the TextView as a
        // child.
        inflate(context, R.layout.view_score_header, this);
        scoreText = (TextView) findViewById(R.id.text_view_score);
    }

    /**
     * Asks ScoreService for the report anew and shows the answer.
     */
    public void refresh() {
        scoreText.setText(R.string.score_loading);
        ScoreService.getInstance().refresh(new ScoreService.ScoreCallback() {
            @Override
            public void onSuccess(final BWScoreReport scoreReport) {
                // A successful answer that carries no report counts as none.
                show(scoreReport == null ? R.string.score_none : R.string.score_ready);
            }

            @Override
            public void onFail(final String msg) {
                // The failure message is not shown.
                show(R.string.score_failed);
            }
        });
    }

    private void show(final int text) {
        // The callbacks may arrive on any thread, so the text change is posted to the main looper,
        // the only thread allowed to touch the view.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                scoreText.setText(text);
            }
        });
    }
}
