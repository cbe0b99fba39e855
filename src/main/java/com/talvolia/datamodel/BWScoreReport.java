/*
 * Built from an SDK driving score report, which is passed to the only constructor.
 */
package com.talvolia.datamodel;

import com.mivaren.apis.objects.TLDrivingScoreReport;

/**
 * A driving score report of the user, as the score screens receive it.
 */
public class BWScoreReport {

    public BWScoreReport(TLDrivingScoreReport report) {
    }
}
