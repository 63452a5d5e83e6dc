/*
 * Gives typed access to the views of the remove-ads store panel, whose root is a ConstraintLayout.
 * Both inflate overloads build the layout and pass its root to bind. bind requires six children by
 * ID in a fixed order, assigns the root itself to clRemoveAds, and constructs the binding only
 * once every lookup has succeeded. The first child found missing stops binding with an exception
 * naming its ID.
 */
package com.selrivio.inappmarket.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrivio.inappmarket.R;

public final class IamStoreRemoveAdsViewBinding implements ViewBinding {
  /**
   * The same object that bind stores in clRemoveAds; getRoot returns it typed as ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View bgRemoveAds;

  @NonNull
  public final ConstraintLayout clRemoveAds;

  @NonNull
  public final ImageView ivGems;

  @NonNull
  public final ImageView ivRemoveAds;

  @NonNull
  public final TextView tvGemsQuantity;

  @NonNull
  public final TextView tvRemoveAdsPrice;

  @NonNull
  public final TextView tvRemoveAdsTitle;

  private IamStoreRemoveAdsViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull View bgRemoveAds, @NonNull ConstraintLayout clRemoveAds, @NonNull ImageView ivGems,
      @NonNull ImageView ivRemoveAds, @NonNull TextView tvGemsQuantity,
      @NonNull TextView tvRemoveAdsPrice, @NonNull TextView tvRemoveAdsTitle) {
    this.rootView = rootView;
    this.bgRemoveAds = bgRemoveAds;
    this.clRemoveAds = clRemoveAds;
    this.ivGems = ivGems;
    this.ivRemoveAds = ivRemoveAds;
    this.tvGemsQuantity = tvGemsQuantity;
    this.tvRemoveAdsPrice = tvRemoveAdsPrice;
    this.tvRemoveAdsTitle = tvRemoveAdsTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IamStoreRemoveAdsViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IamStoreRemoveAdsViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached so the returned view is the panel root and not the parent;
    // addView then attaches it when requested, and the parent still shapes its layout params.
    View root = inflater.inflate(R.layout.iam_store_remove_ads_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IamStoreRemoveAdsViewBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so the error can name the one that is missing.
    int id;
    // Any failed lookup breaks out of this block to the throw below it; only the final return
    // exits normally.
    missingId: {
      // Checked before the root is cast. A root without bgRemoveAds therefore reports that ID
      // first, even if it is not a ConstraintLayout.
      id = R.id.bgRemoveAds;
      View bgRemoveAds = ViewBindings.findChildViewById(rootView, id);
      if (bgRemoveAds == null) {
        break missingId;
      }

      // The root is cast rather than looked up, because findChildViewById only searches below the
      // view it is given; a root of another type throws ClassCastException here.
      ConstraintLayout clRemoveAds = (ConstraintLayout) rootView;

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

      id = R.id.tvGemsQuantity;
      TextView tvGemsQuantity = ViewBindings.findChildViewById(rootView, id);
      if (tvGemsQuantity == null) {
        break missingId;
      }

      id = R.id.tvRemoveAdsPrice;
      TextView tvRemoveAdsPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvRemoveAdsPrice == null) {
        break missingId;
      }

      id = R.id.tvRemoveAdsTitle;
      TextView tvRemoveAdsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvRemoveAdsTitle == null) {
        break missingId;
      }

      return new IamStoreRemoveAdsViewBinding((ConstraintLayout) rootView, bgRemoveAds,
          clRemoveAds, ivGems, ivRemoveAds, tvGemsQuantity, tvRemoveAdsPrice, tvRemoveAdsTitle);
    }
    // id holds the first lookup that came back null. For example, if tvRemoveAdsPrice and
    // tvRemoveAdsTitle are both absent, only tvRemoveAdsPrice is named, since it is checked
    // earlier.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
