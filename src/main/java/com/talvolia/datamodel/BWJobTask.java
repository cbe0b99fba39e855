/*
 * Holds the fields every job task shares, copied from a TLJobTask. The typed subclasses add the
 * task's value with a getter and a setter. newInstance switches on JobTaskType to pick the
 * subclass, so a task built with the constructor directly carries no value.
 */
package com.talvolia.datamodel;

import com.mivaren.apis.objects.TLJobTask;

/**
 * Copy of one task of a job. newInstance gives the kind matching the task's type, which holds the
 * task's current value.
 */
public class BWJobTask {
    private final int id;
    private final int jobTemplateTaskId;
    private final String title;
    private final String description;
    private final boolean isRequiredOnDone;
    private final TLJobTask.JobTaskType jobTaskType;

    public BWJobTask(TLJobTask task) {
        id = task.Id();
        jobTemplateTaskId = task.JobTemplateTaskId();
        title = task.Title();
        description = task.Description();
        isRequiredOnDone = task.IsRequiredOnDone();
        jobTaskType = task.JobTaskType();
    }

    /**
     * A task of unknown type becomes a plain BWJobTask.
     */
    public static BWJobTask newInstance(TLJobTask task) {
        // Example: a _date_ task yields a BWJobTaskDate that holds its DateValue. An unmatched
        // type gives a plain BWJobTask with no value, which is an instance of none of the typed
        // subclasses.
        switch (task.JobTaskType()) {
            case _boolean_:
                return new BWJobTaskBoolean(task);
            case _date_:
                return new BWJobTaskDate(task);
            case _text_enum_:
                return new BWJobTaskTextEnum(task);
            case _number_:
                return new BWJobTaskNumber(task);
            case _text_:
                return new BWJobTaskText(task);
            default:
                return new BWJobTask(task);
        }
    }

    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    public TLJobTask.JobTaskType getJobTaskType() {
        return jobTaskType;
    }

    public int getJobTemplateTaskId() {
        return jobTemplateTaskId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isRequiredOnDone() {
        return isRequiredOnDone;
    }
}
