/*
 * Runs as a scheduled job that starts the TrackingManager service again, passing on the travel
 * mode stored in the job's extras.
 */
package com.weltefen.digital.vwt.tracking;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.util.Log;

public class RestartTrackingJobService extends JobService
{
    @Override
    public boolean onStartJob(JobParameters params) {

        Log.e("TrackingJobService", "Restart the tracking service now.");

        // A job without travelMode in its extras restarts tracking with mode 0.
        int travelMode = params.getExtras().getInt("travelMode", 0);

        Intent intent = new Intent(getApplicationContext(), TrackingManager.class);
        intent.putExtra("travelMode", travelMode);
        getApplicationContext().startService(intent);

        // The service is started above, so the job's work is done: false releases the job.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // If the system stops the job while it still counts as running, true asks for it to be
        // rescheduled.
        return true;
    }
}
