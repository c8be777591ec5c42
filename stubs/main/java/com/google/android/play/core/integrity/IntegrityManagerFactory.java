// Stand-in for com.google.android.play.core.integrity.IntegrityManagerFactory (Play Integrity API).
package com.google.android.play.core.integrity;

import android.content.Context;

public class IntegrityManagerFactory {

    /**
     * The context is ignored here.
     */
    public static StandardIntegrityManager createStandard(Context context) {
        return new StandardIntegrityManager();
    }
}
