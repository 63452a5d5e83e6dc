// Stand-in for androidx.viewbinding.ViewBinding (androidx.databinding:viewbinding, not served by
// Maven Central): the interface the generated binding classes implement.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

public interface ViewBinding {
    @NonNull
    View getRoot();
}
