// Stand-in for Play services' SmsRetrieverClient (play-services-auth-api-phone): starting succeeds, but no
// SMS ever arrives here, so no SMS_RETRIEVED broadcast follows.
package com.google.android.gms.auth.api.phone;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SmsRetrieverClient {
    SmsRetrieverClient() {
    }

    public Task<Void> startSmsRetriever() {
        return Tasks.forResult(null);
    }

    public Task<Void> startSmsUserConsent(String senderAddress) {
        return Tasks.forResult(null);
    }
}
