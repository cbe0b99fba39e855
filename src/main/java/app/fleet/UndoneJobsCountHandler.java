/*
 * Writes the SDK's count of unfinished jobs into JobService.undoneCount; a failed query leaves the
 * previous count unchanged.
 */
package app.fleet;

import com.mivaren.apis.listeners.TLQueryListener;

/**
 * Keeps the count of jobs not yet done that the SDK answers in the job service.
 */
public class UndoneJobsCountHandler implements TLQueryListener<Integer> {
    public final JobService service;

    public UndoneJobsCountHandler(final JobService service) {
        this.service = service;
    }

    @Override
    public void Result(final Integer count) {
        service.undoneCount = count;
    }

    @Override
    public void OnFail(final int errorCode, final String message) {
    }
}
