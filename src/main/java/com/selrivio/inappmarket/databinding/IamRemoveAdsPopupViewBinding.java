/*
 * Gives typed access to every view in the remove-ads popup layout, so callers read final fields
 * instead of looking up IDs themselves. Both inflate overloads build the layout and pass its root
 * to bind. bind finds each required child by ID in a fixed order, wraps the loader section in its
 * own IamLoaderViewBinding, and only then calls the private constructor. The root must itself be
 * an IAMRemoveAdsPopupView. If any child is absent, binding stops with an exception that names
 * that ID, so a returned instance never has a null field.
 */
package com.selrivio.inappmarket.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.selrivio.inappmarket.R;
import com.selrivio.inappmarket.ui.store.IAMRemoveAdsPopupView;

public final class IamRemoveAdsPopupViewBinding implements ViewBinding {
  /**
   * The layout root; bind also stores this same object in clRemoveAdsRoot, so both fields refer to
   * one view.
   */
  @NonNull
  private final IAMRemoveAdsPopupView rootView;

  @NonNull
  public final ConstraintLayout clRemoveAdsPopup;

  @NonNull
  public final IAMRemoveAdsPopupView clRemoveAdsRoot;

  @NonNull
  public final ConstraintLayout clStoreHeaderGemsView;

  @NonNull
  public final LottieAnimationView gemsCollectView;

  @NonNull
  public final ImageView ivGems;

  @NonNull
  public final ImageView ivRemoveAds;

  @NonNull
  public final ImageView ivRemoveAdsClose;

  @NonNull
  public final ImageView ivStoreHeaderGemsView;

  @NonNull
  public final LinearLayout llExtraGems;

  /**
   * A nested binding, not a raw view: bind hands the child found under removeAdsPopupLoaderView to
   * IamLoaderViewBinding.bind, and the loader's own children are reached through this object.
   */
  @NonNull
  public final IamLoaderViewBinding removeAdsPopupLoaderView;

  @NonNull
  public final View space;

  @NonNull
  public final TextView tvGemsQuantity;

  @NonNull
  public final TextView tvRemoveAdsCTA;

  @NonNull
  public final TextView tvRemoveAdsTitle;

  @NonNull
  public final TextView tvStoreHeaderGemsCount;

  /**
   * Private, so the only way in is bind, which calls this after every lookup has succeeded.
   */
  private IamRemoveAdsPopupViewBinding(@NonNull IAMRemoveAdsPopupView rootView,
      @NonNull ConstraintLayout clRemoveAdsPopup, @NonNull IAMRemoveAdsPopupView clRemoveAdsRoot,
      @NonNull ConstraintLayout clStoreHeaderGemsView, @NonNull LottieAnimationView gemsCollectView,
      @NonNull ImageView ivGems, @NonNull ImageView ivRemoveAds,
      @NonNull ImageView ivRemoveAdsClose, @NonNull ImageView ivStoreHeaderGemsView,
      @NonNull LinearLayout llExtraGems, @NonNull IamLoaderViewBinding removeAdsPopupLoaderView,
      @NonNull View space, @NonNull TextView tvGemsQuantity, @NonNull TextView tvRemoveAdsCTA,
      @NonNull TextView tvRemoveAdsTitle, @NonNull TextView tvStoreHeaderGemsCount) {
    this.rootView = rootView;
    this.clRemoveAdsPopup = clRemoveAdsPopup;
    this.clRemoveAdsRoot = clRemoveAdsRoot;
    this.clStoreHeaderGemsView = clStoreHeaderGemsView;
    this.gemsCollectView = gemsCollectView;
    this.ivGems = ivGems;
    this.ivRemoveAds = ivRemoveAds;
    this.ivRemoveAdsClose = ivRemoveAdsClose;
    this.ivStoreHeaderGemsView = ivStoreHeaderGemsView;
    this.llExtraGems = llExtraGems;
    this.removeAdsPopupLoaderView = removeAdsPopupLoaderView;
    this.space = space;
    this.tvGemsQuantity = tvGemsQuantity;
    this.tvRemoveAdsCTA = tvRemoveAdsCTA;
    this.tvRemoveAdsTitle = tvRemoveAdsTitle;
    this.tvStoreHeaderGemsCount = tvStoreHeaderGemsCount;
  }

  @Override
  @NonNull
  public IAMRemoveAdsPopupView getRoot() {
    return rootView;
  }

  @NonNull
  public static IamRemoveAdsPopupViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling the three-argument form with a null parent and false, so the root gets no
    // layout params from a container and is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IamRemoveAdsPopupViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach: with true, LayoutInflater returns the parent
    // instead of the layout root, and bind needs the root. Passing the parent still lets the
    // root's layout params be built for that container, and addView does the attaching afterwards.
    View root = inflater.inflate(R.layout.iam_remove_ads_popup_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IamRemoveAdsPopupViewBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so the error can name the one that is missing.
    int id;
    // Each failed lookup breaks out of this labeled block to the throw below; only the return at
    // its end leaves with a result.
    missingId: {
      id = R.id.clRemoveAdsPopup;
      ConstraintLayout clRemoveAdsPopup = ViewBindings.findChildViewById(rootView, id);
      if (clRemoveAdsPopup == null) {
        break missingId;
      }

      // Not looked up: findChildViewById searches only below the given view, so the root's own ID
      // cannot be found that way. The root is cast instead, and a root of any other type fails
      // with ClassCastException rather than the missing-view error.
      IAMRemoveAdsPopupView clRemoveAdsRoot = (IAMRemoveAdsPopupView) rootView;

      id = R.id.clStoreHeaderGemsView;
      ConstraintLayout clStoreHeaderGemsView = ViewBindings.findChildViewById(rootView, id);
      if (clStoreHeaderGemsView == null) {
        break missingId;
      }

      id = R.id.gemsCollectView;
      LottieAnimationView gemsCollectView = ViewBindings.findChildViewById(rootView, id);
      if (gemsCollectView == null) {
        break missingId;
      }

      id = R.id.ivGems;
      ImageView ivGems = ViewBindings.findChildViewById(rootView, id);
      if (ivGems == null) {
        break missingId;
      }

      id = R.id.ivRemoveAds;
      ImageView ivRemoveAds = ViewBindings.findChildViewById(rootView, id);
      if (ivRemoveAds == null) {
        break missingId;
      }

      id = R.id.ivRemoveAdsClose;
      ImageView ivRemoveAdsClose = ViewBindings.findChildViewById(rootView, id);
      if (ivRemoveAdsClose == null) {
        break missingId;
      }

      id = R.id.ivStoreHeaderGemsView;
      ImageView ivStoreHeaderGemsView = ViewBindings.findChildViewById(rootView, id);
      if (ivStoreHeaderGemsView == null) {
        break missingId;
      }

      id = R.id.llExtraGems;
      LinearLayout llExtraGems = ViewBindings.findChildViewById(rootView, id);
      if (llExtraGems == null) {
        break missingId;
      }

      id = R.id.removeAdsPopupLoaderView;
      View removeAdsPopupLoaderView = ViewBindings.findChildViewById(rootView, id);
      if (removeAdsPopupLoaderView == null) {
        break missingId;
      }
      IamLoaderViewBinding binding_removeAdsPopupLoaderView = IamLoaderViewBinding.bind(removeAdsPopupLoaderView);

      id = R.id.space;
      View space = ViewBindings.findChildViewById(rootView, id);
      if (space == null) {
        break missingId;
      }

      id = R.id.tvGemsQuantity;
      TextView tvGemsQuantity = ViewBindings.findChildViewById(rootView, id);
      if (tvGemsQuantity == null) {
        break missingId;
      }

      id = R.id.tvRemoveAdsCTA;
      TextView tvRemoveAdsCTA = ViewBindings.findChildViewById(rootView, id);
      if (tvRemoveAdsCTA == null) {
        break missingId;
      }

      id = R.id.tvRemoveAdsTitle;
      TextView tvRemoveAdsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvRemoveAdsTitle == null) {
        break missingId;
      }

      id = R.id.tvStoreHeaderGemsCount;
      TextView tvStoreHeaderGemsCount = ViewBindings.findChildViewById(rootView, id);
      if (tvStoreHeaderGemsCount == null) {
        break missingId;
      }

      return new IamRemoveAdsPopupViewBinding((IAMRemoveAdsPopupView) rootView, clRemoveAdsPopup,
          clRemoveAdsRoot, clStoreHeaderGemsView, gemsCollectView, ivGems, ivRemoveAds,
          ivRemoveAdsClose, ivStoreHeaderGemsView, llExtraGems, binding_removeAdsPopupLoaderView,
          space, tvGemsQuantity, tvRemoveAdsCTA, tvRemoveAdsTitle, tvStoreHeaderGemsCount);
    }
    // Reached only through a break, with id still holding the first lookup that returned null. For
    // example, if ivGems and tvGemsQuantity are both absent, the message names ivGems because it
    // is checked earlier. getResourceName gives the full package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
