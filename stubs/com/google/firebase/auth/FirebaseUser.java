/* Stand-in (not Firebase's code): an account of the Auth stand-in. */
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class FirebaseUser implements UserInfo {
    final String uid;
    final List<UserInfo> providerData = new ArrayList<>();

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public String getProviderId() {
        return "firebase";
    }

    @Override
    public String getDisplayName() {
        return providerData.isEmpty() ? null : providerData.get(0).getDisplayName();
    }

    @Override
    public String getEmail() {
        return providerData.isEmpty() ? null : providerData.get(0).getEmail();
    }

    @Override
    public Uri getPhotoUrl() {
        return providerData.isEmpty() ? null : providerData.get(0).getPhotoUrl();
    }

    public List<? extends UserInfo> getProviderData() {
        return providerData;
    }

    public boolean isAnonymous() {
        return providerData.isEmpty();
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        return FirebaseAuth.getInstance().link(this, credential);
    }
}
