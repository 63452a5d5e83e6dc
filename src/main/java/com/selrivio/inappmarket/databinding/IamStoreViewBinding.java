/*
 * Binds the store layout: an IAMStoreView root with image, text, scroll, linear, frame and Lottie
 * children plus an embedded loader layout. bind checks each required child in a fixed order and
 * stops at the first missing one, naming it in the exception. The included loader is wrapped in
 * its own IamLoaderViewBinding, so callers reach its views through storeLoaderView. inflate works
 * as in the other bindings: inflate unattached, add to the parent if asked, then bind.
 */
package com.selrivio.inappmarket.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.selrivio.inappmarket.R;
import com.selrivio.inappmarket.ui.store.IAMStoreView;

/**
 * Holds the views of the iam_store_view layout. clStoreRootView and rootView are the same object.
 */
public final class IamStoreViewBinding implements ViewBinding {
  @NonNull
  private final IAMStoreView rootView;

  @NonNull
  public final IAMStoreView clStoreRootView;

  @NonNull
  public final LottieAnimationView gemsCollectView;

  @NonNull
  public final ImageView ivStoreClose;

  @NonNull
  public final LinearLayout llStoreInventory;

  /**
   * A nested binding rather than a raw View, so the loader's image and progress views come typed;
   * its root is the view found under the id storeLoaderView.
   */
  @NonNull
  public final IamLoaderViewBinding storeLoaderView;

  @NonNull
  public final FrameLayout storePopupView;

  @NonNull
  public final ScrollView svStoreView;

  /**
   * Held as a plain View, so a view of any type with this id satisfies bind.
   */
  @NonNull
  public final View tabHighlighter;

  @NonNull
  public final LinearLayout tlProductTabs;

  @NonNull
  public final TextView tvStoreHeaderGemsCount;

  @NonNull
  public final TextView tvStoreHeading;

  private IamStoreViewBinding(@NonNull IAMStoreView rootView,
      @NonNull IAMStoreView clStoreRootView, @NonNull LottieAnimationView gemsCollectView,
      @NonNull ImageView ivStoreClose, @NonNull LinearLayout llStoreInventory,
      @NonNull IamLoaderViewBinding storeLoaderView, @NonNull FrameLayout storePopupView,
      @NonNull ScrollView svStoreView, @NonNull View tabHighlighter,
      @NonNull LinearLayout tlProductTabs, @NonNull TextView tvStoreHeaderGemsCount,
      @NonNull TextView tvStoreHeading) {
    this.rootView = rootView;
    this.clStoreRootView = clStoreRootView;
    this.gemsCollectView = gemsCollectView;
    this.ivStoreClose = ivStoreClose;
    this.llStoreInventory = llStoreInventory;
    this.storeLoaderView = storeLoaderView;
    this.storePopupView = storePopupView;
    this.svStoreView = svStoreView;
    this.tabHighlighter = tabHighlighter;
    this.tlProductTabs = tlProductTabs;
    this.tvStoreHeaderGemsCount = tvStoreHeaderGemsCount;
    this.tvStoreHeading = tvStoreHeading;
  }

  @Override
  @NonNull
  public IAMStoreView getRoot() {
    return rootView;
  }

  @NonNull
  public static IamStoreViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IamStoreViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the IAMStoreView itself, not the parent, is what bind receives.
    View root = inflater.inflate(R.layout.iam_store_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IamStoreViewBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so the error can name the one that is missing.
    int id;
    // A labelled block: each failed lookup breaks out to the shared error below with id still set
    // to the failing view's id, and only a full success returns from inside.
    missingId: {
      // Cast first: a root that isn't an IAMStoreView throws ClassCastException before any lookup.
      IAMStoreView clStoreRootView = (IAMStoreView) rootView;

      id = R.id.gemsCollectView;
      LottieAnimationView gemsCollectView = ViewBindings.findChildViewById(rootView, id);
      if (gemsCollectView == null) {
        break missingId;
      }

      id = R.id.ivStoreClose;
      ImageView ivStoreClose = ViewBindings.findChildViewById(rootView, id);
      if (ivStoreClose == null) {
        break missingId;
      }

      id = R.id.llStoreInventory;
      LinearLayout llStoreInventory = ViewBindings.findChildViewById(rootView, id);
      if (llStoreInventory == null) {
        break missingId;
      }

      id = R.id.storeLoaderView;
      View storeLoaderView = ViewBindings.findChildViewById(rootView, id);
      if (storeLoaderView == null) {
        break missingId;
      }
      // The loader is bound through its own binding, so a loader lacking ivLoaderView or
      // pbLoaderView, or whose root isn't a ConstraintLayout, throws from
      // IamLoaderViewBinding.bind and the lookups after this one never run.
      IamLoaderViewBinding binding_storeLoaderView = IamLoaderViewBinding.bind(storeLoaderView);

      id = R.id.storePopupView;
      FrameLayout storePopupView = ViewBindings.findChildViewById(rootView, id);
      if (storePopupView == null) {
        break missingId;
      }

      id = R.id.svStoreView;
      ScrollView svStoreView = ViewBindings.findChildViewById(rootView, id);
      if (svStoreView == null) {
        break missingId;
      }

      id = R.id.tabHighlighter;
      View tabHighlighter = ViewBindings.findChildViewById(rootView, id);
      if (tabHighlighter == null) {
        break missingId;
      }

      id = R.id.tlProductTabs;
      LinearLayout tlProductTabs = ViewBindings.findChildViewById(rootView, id);
      if (tlProductTabs == null) {
        break missingId;
      }

      id = R.id.tvStoreHeaderGemsCount;
      TextView tvStoreHeaderGemsCount = ViewBindings.findChildViewById(rootView, id);
      if (tvStoreHeaderGemsCount == null) {
        break missingId;
      }

      id = R.id.tvStoreHeading;
      TextView tvStoreHeading = ViewBindings.findChildViewById(rootView, id);
      if (tvStoreHeading == null) {
        break missingId;
      }

      // Reached only when all ten children were found; rootView is passed twice, as the root and
      // as clStoreRootView.
      return new IamStoreViewBinding((IAMStoreView) rootView, clStoreRootView, gemsCollectView,
          ivStoreClose, llStoreInventory, binding_storeLoaderView, storePopupView, svStoreView,
          tabHighlighter, tlProductTabs, tvStoreHeaderGemsCount, tvStoreHeading);
    }
    // Example: if tlProductTabs is absent, id still equals R.id.tlProductTabs and the message ends
    // with that view's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
