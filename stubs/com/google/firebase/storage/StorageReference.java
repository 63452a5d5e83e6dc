/* Stand-in (not Firebase's code): a path in the Storage stand-in, which holds no files. */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        // Keeps extra slashes and empty names, which Firebase normalizes or rejects.
        return new StorageReference(path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public String getPath() {
        return "/" + path;
    }

    /** No file was ever uploaded to the stand-in, so every lookup fails as "object not found". */
    public Task<Uri> getDownloadUrl() {
        return Tasks.forException(new StorageException("Object does not exist at location: " + getPath()));
    }
}
