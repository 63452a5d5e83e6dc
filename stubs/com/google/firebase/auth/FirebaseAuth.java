/*
 * Stand-in (not Firebase's code) for Firebase Authentication: anonymous accounts, Google and
 * Facebook credentials, linking a credential to the current account, the current user and
 * sign-out. Accounts live in memory for the running app.
 */
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.StandIn;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private final Map<String, FirebaseUser> accounts = new HashMap<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return StandIn.single(FirebaseAuth.class, FirebaseAuth::new);
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized Task<AuthResult> signInAnonymously() {
        if (currentUser == null || !currentUser.isAnonymous()) {
            currentUser = new FirebaseUser(newUid());
        }
        return result(currentUser);
    }

    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential.token == null || credential.token.isEmpty()) {
            return Tasks.forException(new FirebaseAuthException("ERROR_INVALID_CREDENTIAL", "The credential has no token."));
        }
        // Any non-empty token is accepted here without checking, whereas Firebase verifies the
        // credential with its provider and fails on a bad one.
        FirebaseUser user = accounts.get(credential.accountKey());
        if (user == null) {
            user = new FirebaseUser(newUid());
            addProvider(user, credential);
        }
        currentUser = user;
        return result(user);
    }

    synchronized Task<AuthResult> link(FirebaseUser user, AuthCredential credential) {
        if (credential.token == null || credential.token.isEmpty()) {
            return Tasks.forException(new FirebaseAuthException("ERROR_INVALID_CREDENTIAL", "The credential has no token."));
        }
        FirebaseUser owner = accounts.get(credential.accountKey());
        if (owner != null && owner != user) {
            return Tasks.forException(new FirebaseAuthUserCollisionException("ERROR_CREDENTIAL_ALREADY_IN_USE",
                    "This credential is already associated with a different user account."));
        }
        // A credential of a provider the user already has is added beside the first here, and one
        // already on this user links again without error; Firebase fails a link to an already
        // linked provider with ERROR_PROVIDER_ALREADY_LINKED.
        if (owner == null) {
            addProvider(user, credential);
        }
        return result(user);
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    private void addProvider(FirebaseUser user, AuthCredential credential) {
        JSONObject claims = credential.claims();
        String sub = claims.optString("sub", credential.token);
        String name = claims.optString("name", null);
        String email = claims.optString("email", null);
        String picture = claims.optString("picture", null);
        user.providerData.add(new UserInfo() {
            public String getUid() {
                return sub;
            }

            public String getProviderId() {
                return credential.provider;
            }

            public String getDisplayName() {
                return name;
            }

            public String getEmail() {
                return email;
            }

            public Uri getPhotoUrl() {
                return picture == null ? null : Uri.parse(picture);
            }
        });
        accounts.put(credential.accountKey(), user);
    }

    private static String newUid() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 28);
    }

    private static Task<AuthResult> result(FirebaseUser user) {
        return Tasks.forResult(() -> user);
    }
}
