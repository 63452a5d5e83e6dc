/*
 * Gives typed access to the views of a gem product row whose root is a ConstraintLayout. Both
 * inflate overloads build the layout and pass its root to bind. bind looks up eight required
 * children by ID in a fixed order and assigns the root itself to clGemProductRow. It calls the
 * private constructor only once every lookup has succeeded; the first child found missing raises
 * an exception naming its ID.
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

import com.selrivio.inappmarket.R;

public final class IamStoreGemProductRowBinding implements ViewBinding {
  /**
   * The same object that bind stores in clGemProductRow; getRoot returns it typed as
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View bottomSpaceView;

  @NonNull
  public final ConstraintLayout clGemProductRow;

  @NonNull
  public final ImageView ivGems;

  @NonNull
  public final ImageView ivProduct;

  @NonNull
  public final ImageView ivProductPrice;

  @NonNull
  public final LinearLayout llProductPrice;

  @NonNull
  public final TextView tvProductPrice;

  @NonNull
  public final TextView tvQuantity;

  @NonNull
  public final TextView tvTotalQuantity;

  private IamStoreGemProductRowBinding(@NonNull ConstraintLayout rootView,
      @NonNull View bottomSpaceView, @NonNull ConstraintLayout clGemProductRow,
      @NonNull ImageView ivGems, @NonNull ImageView ivProduct, @NonNull ImageView ivProductPrice,
      @NonNull LinearLayout llProductPrice, @NonNull TextView tvProductPrice,
      @NonNull TextView tvQuantity, @NonNull TextView tvTotalQuantity) {
    this.rootView = rootView;
    this.bottomSpaceView = bottomSpaceView;
    this.clGemProductRow = clGemProductRow;
    this.ivGems = ivGems;
    this.ivProduct = ivProduct;
    this.ivProductPrice = ivProductPrice;
    this.llProductPrice = llProductPrice;
    this.tvProductPrice = tvProductPrice;
    this.tvQuantity = tvQuantity;
    this.tvTotalQuantity = tvTotalQuantity;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IamStoreGemProductRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IamStoreGemProductRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed here so the inflater returns the row root rather than the parent,
    // which bind requires; when attaching is wanted, addView does it next.
    View root = inflater.inflate(R.layout.iam_store_gem_product_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IamStoreGemProductRowBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so the error can name the one that is missing.
    int id;
    // A failed lookup breaks out of this block to the throw after it; the only normal exit is the
    // return at its end.
    missingId: {
      // This lookup runs before the root is cast. A root that lacks bottomSpaceView and is also
      // not a ConstraintLayout therefore reports bottomSpaceView missing, not a
      // ClassCastException.
      id = R.id.bottomSpaceView;
      View bottomSpaceView = ViewBindings.findChildViewById(rootView, id);
      if (bottomSpaceView == null) {
        break missingId;
      }

      // The root is cast directly, because findChildViewById searches only its descendants and
      // would never return the root itself.
      ConstraintLayout clGemProductRow = (ConstraintLayout) rootView;

      id = R.id.ivGems;
      ImageView ivGems = ViewBindings.findChildViewById(rootView, id);
      if (ivGems == null) {
        break missingId;
      }

      id = R.id.ivProduct;
      ImageView ivProduct = ViewBindings.findChildViewById(rootView, id);
      if (ivProduct == null) {
        break missingId;
      }

      id = R.id.ivProductPrice;
      ImageView ivProductPrice = ViewBindings.findChildViewById(rootView, id);
      if (ivProductPrice == null) {
        break missingId;
      }

      id = R.id.llProductPrice;
      LinearLayout llProductPrice = ViewBindings.findChildViewById(rootView, id);
      if (llProductPrice == null) {
        break missingId;
      }

      id = R.id.tvProductPrice;
      TextView tvProductPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvProductPrice == null) {
        break missingId;
      }

      id = R.id.tvQuantity;
      TextView tvQuantity = ViewBindings.findChildViewById(rootView, id);
      if (tvQuantity == null) {
        break missingId;
      }

      id = R.id.tvTotalQuantity;
      TextView tvTotalQuantity = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalQuantity == null) {
        break missingId;
      }

      return new IamStoreGemProductRowBinding((ConstraintLayout) rootView, bottomSpaceView,
          clGemProductRow, ivGems, ivProduct, ivProductPrice, llProductPrice, tvProductPrice,
          tvQuantity, tvTotalQuantity);
    }
    // id holds the first lookup that came back null. For example, with only tvQuantity and
    // tvTotalQuantity absent, tvQuantity is named, since it is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
