/*
 * Shows one job task and lets the user change its value with the widget that matches the task type
 * in the arguments: 0 check box, 1 date picker, 2 spinner, 3 number field, 4 text field. setUpView
 * reads the bundle, reveals only that widget and connects its listener to a save method. Boolean,
 * date and number saves go to the SDK's fleet manager; on success they write the value into the
 * JobService copy and call startJob for the job. Text saves go through the JobService's
 * updateJobTaskText with the old and the new text.
 */
package app.job.detail;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.fleet.JobService;
import app.fleet.ServiceRegistry;

import com.mivaren.apis.TLKit;
import com.mivaren.apis.listeners.TLCompletionListener;
import com.tourmalinelabs.TLFleet.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * One task of a job with its value, set here: a check box (boolean), a date, a choice from a list
 * of texts, a number or a text, in the order of the task type's ordinals. The values go to the
 * server through the SDK, and the job list's copy follows once the server keeps them.
 */
public class JobTaskFragment extends BaseFragment {

    /**
     * Set from the arguments in setUpView; every save sends them, so they must be set before any
     * listener can fire.
     */
    public int jobId;
    public int taskId;
    public int taskType;
    public String title;
    public TextView titleView;
    public CheckBox checkBox;
    public TextView dateView;
    public Spinner choices;
    public EditText input;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_job_task;
    }

    @Override
    public void setUpView(ServiceRegistry services, View view) {
        final Bundle args = getArguments();
        jobId = args.getInt("KeyJobId");
        taskId = args.getInt("KeyTaskId");
        taskType = args.getInt("KeyTaskType");
        title = args.getString("KeyTitle");
        titleView = view.findViewById(R.id.task_title);
        // A required task gets " *" added, e.g. a title "Odometer" shows as "Odometer *".
        titleView.setText(args.getBoolean("KeyIsRequired") ? title + " *" : title);
        checkBox = view.findViewById(R.id.task_check);
        dateView = view.findViewById(R.id.task_date);
        choices = view.findViewById(R.id.task_choices);
        input = view.findViewById(R.id.task_input);
        // A taskType outside 0 to 4 matches no case, so no listener is set and nothing can be
        // saved.
        switch (taskType) {
            case 0:
                checkBox.setVisibility(View.VISIBLE);
                // The stored value is set before the listener is attached, so loading it does not
                // trigger a save.
                checkBox.setChecked(args.getBoolean("KeyValueBoolean"));
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        saveBoolean(isChecked);
                    }
                });
                break;
            case 1:
                dateView.setVisibility(View.VISIBLE);
                showDate(args.getLong("KeyValueDate"));
                dateView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pickDate();
                    }
                });
                break;
            case 2: {
                choices.setVisibility(View.VISIBLE);
                final ArrayList<String> values = args.getStringArrayList("KeyValuesString");
                choices.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_item, values));
                final String current = args.getString("KeyValueString");
                // A current value that is missing from the list, or null, gives indexOf -1, which
                // Math.max turns into the first entry; false asks for no animation.
                choices.setSelection(Math.max(0, values.indexOf(current)), false);
                choices.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    // The last value loaded or saved. It lets onItemSelected ignore a report of
                    // the value already shown, such as the first selection after layout, and it is
                    // passed to saveText as the previous text.
                    String shown = current;

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                        String value = values.get(position);
                        if (!value.equals(shown)) {
                            saveText(shown, value);
                            shown = value;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                break;
            }
            case 3:
            case 4: {
                input.setVisibility(View.VISIBLE);
                final boolean number = taskType == 3;
                // A number is shown through String.valueOf, so 12 appears as "12.0". original
                // keeps this first shown text.
                input.setText(number ? String.valueOf(args.getDouble("KeyValueNumber")) : args.getString("KeyValueString"));
                final String original = input.getText().toString();
                input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
                        // Only the keyboard's Done action saves; returning false leaves other
                        // actions to the default handling.
                        if (actionId != EditorInfo.IME_ACTION_DONE) {
                            return false;
                        }
                        String text = v.getText().toString();
                        if (number) {
                            try {
                                // Text that is not a double, e.g. "12,5" or an empty field, puts
                                // back the first shown value instead of saving.
                                saveNumber(Double.parseDouble(text));
                            } catch (NumberFormatException e) {
                                v.setText(original);
                            }
                        } else {
                            saveText(original, text);
                        }
                        return true;
                    }
                });
                break;
            }
        }
    }

    private void showDate(long timestamp) {
        // 0 means no date; any other value is shown in the default locale's medium date format,
        // without the time of day.
        dateView.setText(timestamp == 0 ? getString(R.string.NA)
                : DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(timestamp)));
    }

    private void pickDate() {
        // The dialog opens on today's date. The chosen day keeps the current time of day, because
        // Calendar.set(year, month, day) leaves the hour, minute and second as they were; the
        // picker's month is zero-based like Calendar's.
        final Calendar calendar = Calendar.getInstance();
        new DatePickerDialog(requireContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                calendar.set(year, month, dayOfMonth);
                saveDate(calendar.getTimeInMillis());
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void saveBoolean(final boolean value) {
        // Fetched before the call, so the success callback needs nothing more from the fragment.
        final JobService jobService = getJobService();
        // The local copy changes only in OnSuccess, so the job list shows the value once the
        // server keeps it; startJob then runs for the same job.
        TLKit.TLFleetManager().UpdateJobTaskBool(jobId, taskId, title, value, new Saved() {
            @Override
            public void OnSuccess() {
                JobService.setBooleanTaskValue(jobService, jobId, taskId, title, value);
                JobService.startJob(jobService, jobId);
            }
        });
    }

    private void saveDate(final long timestamp) {
        final JobService jobService = getJobService();
        // The new date is shown before the server answers; a failed save leaves it on screen (see
        // Saved).
        showDate(timestamp);
        // The device's default time zone is sent together with the timestamp.
        TLKit.TLFleetManager().UpdateJobTaskDate(jobId, taskId, title, timestamp, TimeZone.getDefault(), new Saved() {
            @Override
            public void OnSuccess() {
                JobService.setDateTaskValue(jobService, jobId, taskId, title, timestamp);
                JobService.startJob(jobService, jobId);
            }
        });
    }

    private void saveNumber(final double value) {
        final JobService jobService = getJobService();
        TLKit.TLFleetManager().UpdateJobTaskNumber(jobId, taskId, title, value, new Saved() {
            @Override
            public void OnSuccess() {
                JobService.setNumberTaskValue(jobService, jobId, taskId, title, value);
                JobService.startJob(jobService, jobId);
            }
        });
    }

    private void saveText(String original, String text) {
        getJobService().updateJobTaskText(jobId, taskId, title, original, text, null);
    }

    /**
     * A failed save leaves the shown value; the job list keeps the server's.
     */
    private abstract static class Saved implements TLCompletionListener {
        /**
         * Subclasses supply only OnSuccess; a failure is ignored.
         */
        @Override
        public void OnFail(int errorCode, String errorMessage) {
        }
    }
}
