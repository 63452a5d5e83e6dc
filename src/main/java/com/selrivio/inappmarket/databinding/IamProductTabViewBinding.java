/*
 * Inflates or wraps the product tab layout, whose root is a lone TextView, so there is nothing to
 * look up and bind only casts. inflate creates the view unattached, adds it to the parent when
 * asked, then binds it.
 */
package com.selrivio.inappmarket.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.selrivio.inappmarket.R;

/**
 * Holds the single view of the iam_product_tab_view layout: tvProductTab is the root itself.
 */
public final class IamProductTabViewBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView tvProductTab;

  private IamProductTabViewBinding(@NonNull TextView rootView, @NonNull TextView tvProductTab) {
    this.rootView = rootView;
    this.tvProductTab = tvProductTab;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static IamProductTabViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IamProductTabViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false here so the tab itself, not the parent, reaches bind; the flag is
    // honoured by addView instead.
    View root = inflater.inflate(R.layout.iam_product_tab_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IamProductTabViewBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // Any root that isn't a TextView throws ClassCastException here.
    TextView tvProductTab = (TextView) rootView;
    return new IamProductTabViewBinding((TextView) rootView, tvProductTab);
  }
}
