/*
 * Creates a JobInfo.TriggerContentUri that watches the given URI, with flags that control whether
 * changes to descendants also trigger.
 */
package unnamed;

import android.app.job.JobInfo;
import android.net.Uri;

public abstract class TriggerContentUriFactory {

    public static JobInfo.TriggerContentUri create(Uri uri, int flags) {
        return new JobInfo.TriggerContentUri(uri, flags);
    }
}
