/*
 * Binds the daily-reward popup layout to typed fields in one pass. inflate creates the layout and
 * hands its root to bind. bind finds each required child by id in a fixed order, and the first
 * absent child aborts the whole bind with a NullPointerException naming that id. As a result, a
 * returned binding never has a null field. The root itself must be an IAMDailyRewardPopupView, and
 * the included loader layout is bound through IamLoaderViewBinding. After construction every field
 * is final and the binding holds no other state.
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

import com.airbnb.lottie.LottieAnimationView;
import com.selrivio.inappmarket.R;
import com.selrivio.inappmarket.ui.store.IAMDailyRewardPopupView;

/**
 * Holds the views of the iam_daily_reward_popup_view layout. clDailyRewardsRoot and rootView are the
 * same object.
 */
public final class IamDailyRewardPopupViewBinding implements ViewBinding {
  /**
   * Returned by getRoot and typed as the custom popup view, so callers need no cast.
   */
  @NonNull
  private final IAMDailyRewardPopupView rootView;

  @NonNull
  public final View bgDailyRewardsClaimCTA;

  @NonNull
  public final ConstraintLayout clDailyRewardsPopup;

  @NonNull
  public final IAMDailyRewardPopupView clDailyRewardsRoot;

  @NonNull
  public final ConstraintLayout clStoreHeaderGemsView;

  /**
   * Holds the binding of the included loader layout, not a View; the loader's own views are
   * reached through it.
   */
  @NonNull
  public final IamLoaderViewBinding dailyRewardsPopupLoaderView;

  @NonNull
  public final LottieAnimationView gemsCollectView;

  @NonNull
  public final ImageView ivDailyRewardClose;

  @NonNull
  public final ImageView ivDailyRewards;

  @NonNull
  public final ImageView ivDailyRewardsClaimCTA;

  @NonNull
  public final ImageView ivStoreHeaderGemsView;

  @NonNull
  public final TextView tvDailyRewards;

  @NonNull
  public final TextView tvDailyRewardsClaimCTA;

  @NonNull
  public final TextView tvGemsQuantity;

  @NonNull
  public final TextView tvStoreHeaderGemsCount;

  /**
   * Private: instances come only from bind, which has already checked every argument for null.
   */
  private IamDailyRewardPopupViewBinding(@NonNull IAMDailyRewardPopupView rootView,
      @NonNull View bgDailyRewardsClaimCTA, @NonNull ConstraintLayout clDailyRewardsPopup,
      @NonNull IAMDailyRewardPopupView clDailyRewardsRoot,
      @NonNull ConstraintLayout clStoreHeaderGemsView,
      @NonNull IamLoaderViewBinding dailyRewardsPopupLoaderView,
      @NonNull LottieAnimationView gemsCollectView, @NonNull ImageView ivDailyRewardClose,
      @NonNull ImageView ivDailyRewards, @NonNull ImageView ivDailyRewardsClaimCTA,
      @NonNull ImageView ivStoreHeaderGemsView, @NonNull TextView tvDailyRewards,
      @NonNull TextView tvDailyRewardsClaimCTA, @NonNull TextView tvGemsQuantity,
      @NonNull TextView tvStoreHeaderGemsCount) {
    this.rootView = rootView;
    this.bgDailyRewardsClaimCTA = bgDailyRewardsClaimCTA;
    this.clDailyRewardsPopup = clDailyRewardsPopup;
    this.clDailyRewardsRoot = clDailyRewardsRoot;
    this.clStoreHeaderGemsView = clStoreHeaderGemsView;
    this.dailyRewardsPopupLoaderView = dailyRewardsPopupLoaderView;
    this.gemsCollectView = gemsCollectView;
    this.ivDailyRewardClose = ivDailyRewardClose;
    this.ivDailyRewards = ivDailyRewards;
    this.ivDailyRewardsClaimCTA = ivDailyRewardsClaimCTA;
    this.ivStoreHeaderGemsView = ivStoreHeaderGemsView;
    this.tvDailyRewards = tvDailyRewards;
    this.tvDailyRewardsClaimCTA = tvDailyRewardsClaimCTA;
    this.tvGemsQuantity = tvGemsQuantity;
    this.tvStoreHeaderGemsCount = tvStoreHeaderGemsCount;
  }

  @Override
  @NonNull
  public IAMDailyRewardPopupView getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout_ attributes are ignored. A container that later adds the
   * view gives it default LayoutParams.
   */
  @NonNull
  public static IamDailyRewardPopupViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IamDailyRewardPopupViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so inflate returns the layout's own root rather than the
    // parent. A non-null parent still supplies LayoutParams built from the root's layout_
    // attributes.
    View root = inflater.inflate(R.layout.iam_daily_reward_popup_view, parent, false);
    if (attachToParent) {
      // attachToParent set to true needs a non-null parent; with a null parent this line throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IamDailyRewardPopupViewBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so the error can name the one that is missing.
    int id;
    // Each break leaves the labelled block with id unchanged and skips the return, so no later
    // lookup is attempted.
    missingId: {
      id = R.id.bgDailyRewardsClaimCTA;
      // findChildViewById searches only below rootView, so an id on the root itself would not be
      // found this way.
      View bgDailyRewardsClaimCTA = ViewBindings.findChildViewById(rootView, id);
      if (bgDailyRewardsClaimCTA == null) {
        break missingId;
      }

      id = R.id.clDailyRewardsPopup;
      ConstraintLayout clDailyRewardsPopup = ViewBindings.findChildViewById(rootView, id);
      if (clDailyRewardsPopup == null) {
        break missingId;
      }

      // The root is taken by cast, since lookups skip it. It is cast only after two lookups, so a
      // root of another class with bgDailyRewardsClaimCTA missing reports NullPointerException,
      // not ClassCastException.
      IAMDailyRewardPopupView clDailyRewardsRoot = (IAMDailyRewardPopupView) rootView;

      id = R.id.clStoreHeaderGemsView;
      ConstraintLayout clStoreHeaderGemsView = ViewBindings.findChildViewById(rootView, id);
      if (clStoreHeaderGemsView == null) {
        break missingId;
      }

      id = R.id.dailyRewardsPopupLoaderView;
      View dailyRewardsPopupLoaderView = ViewBindings.findChildViewById(rootView, id);
      if (dailyRewardsPopupLoaderView == null) {
        break missingId;
      }
      // The included loader is bound as soon as its root is found, before the remaining lookups
      // run.
      IamLoaderViewBinding binding_dailyRewardsPopupLoaderView = IamLoaderViewBinding.bind(dailyRewardsPopupLoaderView);

      id = R.id.gemsCollectView;
      LottieAnimationView gemsCollectView = ViewBindings.findChildViewById(rootView, id);
      if (gemsCollectView == null) {
        break missingId;
      }

      id = R.id.ivDailyRewardClose;
      ImageView ivDailyRewardClose = ViewBindings.findChildViewById(rootView, id);
      if (ivDailyRewardClose == null) {
        break missingId;
      }

      id = R.id.ivDailyRewards;
      ImageView ivDailyRewards = ViewBindings.findChildViewById(rootView, id);
      if (ivDailyRewards == null) {
        break missingId;
      }

      id = R.id.ivDailyRewardsClaimCTA;
      ImageView ivDailyRewardsClaimCTA = ViewBindings.findChildViewById(rootView, id);
      if (ivDailyRewardsClaimCTA == null) {
        break missingId;
      }

      id = R.id.ivStoreHeaderGemsView;
      ImageView ivStoreHeaderGemsView = ViewBindings.findChildViewById(rootView, id);
      if (ivStoreHeaderGemsView == null) {
        break missingId;
      }

      id = R.id.tvDailyRewards;
      TextView tvDailyRewards = ViewBindings.findChildViewById(rootView, id);
      if (tvDailyRewards == null) {
        break missingId;
      }

      id = R.id.tvDailyRewardsClaimCTA;
      TextView tvDailyRewardsClaimCTA = ViewBindings.findChildViewById(rootView, id);
      if (tvDailyRewardsClaimCTA == null) {
        break missingId;
      }

      id = R.id.tvGemsQuantity;
      TextView tvGemsQuantity = ViewBindings.findChildViewById(rootView, id);
      if (tvGemsQuantity == null) {
        break missingId;
      }

      id = R.id.tvStoreHeaderGemsCount;
      TextView tvStoreHeaderGemsCount = ViewBindings.findChildViewById(rootView, id);
      if (tvStoreHeaderGemsCount == null) {
        break missingId;
      }

      // Reached only after all thirteen lookups succeed; the root is cast a second time for the
      // rootView parameter.
      return new IamDailyRewardPopupViewBinding((IAMDailyRewardPopupView) rootView,
          bgDailyRewardsClaimCTA, clDailyRewardsPopup, clDailyRewardsRoot, clStoreHeaderGemsView,
          binding_dailyRewardsPopupLoaderView, gemsCollectView, ivDailyRewardClose, ivDailyRewards,
          ivDailyRewardsClaimCTA, ivStoreHeaderGemsView, tvDailyRewards, tvDailyRewardsClaimCTA,
          tvGemsQuantity, tvStoreHeaderGemsCount);
    }
    // Reached only by a break, while id still holds the first child not found. getResourceName
    // turns it into the full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
