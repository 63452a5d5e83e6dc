/* Stand-in (not Firebase's code): a callable function of the Functions stand-in, run in process. */
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class HttpsCallableReference {
    private final String name;

    HttpsCallableReference(String name) {
        this.name = name;
    }

    /**
     * Runs in process at once; the failure code is only a message prefix, not a getCode() value.
     */
    public Task<HttpsCallableResult> call(Object data) {
        FirebaseFunctions.Function function = FirebaseFunctions.FUNCTIONS.get(name);
        if (function == null) {
            return Tasks.forException(new FirebaseFunctionsException("NOT_FOUND: no function " + name));
        }
        try {
            return Tasks.forResult(new HttpsCallableResult(function.call(data)));
        } catch (Exception e) {
            return Tasks.forException(new FirebaseFunctionsException("INTERNAL: " + e));
        }
    }
}
