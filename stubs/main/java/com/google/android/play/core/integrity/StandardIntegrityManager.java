// Stand-in for com.google.android.play.core.integrity.StandardIntegrityManager (Play Integrity API):
// as on a device without the Play Store, preparing a token provider fails, so no token is issued.
package com.google.android.play.core.integrity;

import com.google.android.gms.tasks.Task;

public class StandardIntegrityManager {

    /** StandardIntegrityErrorCode.API_NOT_AVAILABLE */
    static final int API_NOT_AVAILABLE = -1;

    public Task<StandardIntegrityTokenProvider> prepareIntegrityToken(PrepareIntegrityTokenRequest request) {
        return new Task<>(null, new StandardIntegrityException(API_NOT_AVAILABLE, "Integrity API is not available."));
    }

    public interface StandardIntegrityTokenProvider {
        Task<StandardIntegrityToken> request(StandardIntegrityTokenRequest request);
    }

    public interface StandardIntegrityToken {
        String token();
    }

    public static class PrepareIntegrityTokenRequest {

        public static PrepareIntegrityTokenRequest builder() {
            return new PrepareIntegrityTokenRequest();
        }

        /**
         * The project number is ignored here; the library sends it with the prepare request.
         */
        public PrepareIntegrityTokenRequest setCloudProjectNumber(long cloudProjectNumber) {
            return this;
        }

        public PrepareIntegrityTokenRequest build() {
            return this;
        }
    }

    public static class StandardIntegrityTokenRequest {

        public static StandardIntegrityTokenRequest builder() {
            return new StandardIntegrityTokenRequest();
        }

        /**
         * The hash is ignored here; in the library it is bound into the issued token.
         */
        public StandardIntegrityTokenRequest setRequestHash(String requestHash) {
            return this;
        }

        public StandardIntegrityTokenRequest build() {
            return this;
        }
    }
}
