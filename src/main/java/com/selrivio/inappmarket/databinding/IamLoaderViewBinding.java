/*
 * Inflates or wraps the loader layout and returns typed references to its image and circular
 * progress views, failing at once when a required child is absent. Both inflate overloads inflate
 * unattached and then call bind, which casts the root and looks up each child by id in turn.
 * IamStoreViewBinding reuses bind on the loader it finds inside the store layout, so a broken
 * loader also stops the store binding.
 */
package com.selrivio.inappmarket.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrivio.inappmarket.R;
import com.selrivio.inappmarket.ui.store.custom.CircularLoadingProgressBarView;

/**
 * Holds the views of the iam_loader_view layout. clLoaderView and rootView are the same object;
 * where the layout is included under another id, the root still binds by cast.
 */
public final class IamLoaderViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clLoaderView;

  @NonNull
  public final ImageView ivLoaderView;

  @NonNull
  public final CircularLoadingProgressBarView pbLoaderView;

  private IamLoaderViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clLoaderView, @NonNull ImageView ivLoaderView,
      @NonNull CircularLoadingProgressBarView pbLoaderView) {
    this.rootView = rootView;
    this.clLoaderView = clLoaderView;
    this.ivLoaderView = ivLoaderView;
    this.pbLoaderView = pbLoaderView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IamLoaderViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IamLoaderViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate(..., true) would return the parent, so attaching is left to addView and bind always
    // gets the loader's own root; the parent here only supplies layout params.
    View root = inflater.inflate(R.layout.iam_loader_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IamLoaderViewBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so the error can name the one that is missing.
    int id;
    missingId: {
      // A root that isn't a ConstraintLayout throws ClassCastException here, before any child is
      // looked up.
      ConstraintLayout clLoaderView = (ConstraintLayout) rootView;

      id = R.id.ivLoaderView;
      // findChildViewById searches below the root, not the root itself; null means the layout has
      // no view with this id.
      ImageView ivLoaderView = ViewBindings.findChildViewById(rootView, id);
      if (ivLoaderView == null) {
        break missingId;
      }

      id = R.id.pbLoaderView;
      CircularLoadingProgressBarView pbLoaderView = ViewBindings.findChildViewById(rootView, id);
      if (pbLoaderView == null) {
        break missingId;
      }

      return new IamLoaderViewBinding((ConstraintLayout) rootView, clLoaderView, ivLoaderView,
          pbLoaderView);
    }
    // Turns the last id tried into its package:id/name form, so the exception names the view that
    // was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
