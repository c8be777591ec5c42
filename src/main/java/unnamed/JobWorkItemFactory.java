/*
 * Wraps an Intent in a new JobWorkItem so it can be enqueued as work for a JobScheduler job.
 */
package unnamed;

import android.app.job.JobWorkItem;
import android.content.Intent;

public abstract class JobWorkItemFactory {

    public static JobWorkItem create(Intent intent) {
        return new JobWorkItem(intent);
    }
}
