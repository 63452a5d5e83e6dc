/*
 * Stand-in (not Firebase's code) for Cloud Functions callables: each function the app calls is
 * written in stubs/ as server code over the other stand-ins and listed in FUNCTIONS.
 */
package com.google.firebase.functions;

import java.util.HashMap;
import java.util.Map;

public class FirebaseFunctions {
    /** Server code of one callable: takes the call's data, gives the answer. */
    public interface Function {
        Object call(Object data) throws Exception;
    }

    static final Map<String, Function> FUNCTIONS = new HashMap<>();

    static {
        FUNCTIONS.put("leadersRecord", new LeadersRecordFunction());
    }

    private static final FirebaseFunctions INSTANCE = new FirebaseFunctions();

    public static FirebaseFunctions getInstance() {
        return INSTANCE;
    }

    public HttpsCallableReference getHttpsCallable(String name) {
        return new HttpsCallableReference(name);
    }
}
