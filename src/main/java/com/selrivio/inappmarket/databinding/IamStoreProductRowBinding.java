/*
 * Gives typed access to the views of a product row whose root is a ConstraintLayout, including
 * separate price and purchased groups. Both inflate overloads build the layout and pass its root
 * to bind. bind looks up nine required children by ID in a fixed order, using the root itself as
 * clProductRow. It calls the private constructor only when every lookup has succeeded; otherwise
 * it throws an exception naming the first ID it could not find.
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

public final class IamStoreProductRowBinding implements ViewBinding {
  /**
   * The same object that bind stores in clProductRow; getRoot returns it typed as
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View bottomSpaceView;

  @NonNull
  public final ConstraintLayout clProductRow;

  @NonNull
  public final ImageView ivProduct;

  @NonNull
  public final ImageView ivProductPrice;

  @NonNull
  public final ImageView ivProductPurchased;

  @NonNull
  public final LinearLayout llProductPrice;

  @NonNull
  public final LinearLayout llProductPurchased;

  @NonNull
  public final TextView tvProductPrice;

  @NonNull
  public final TextView tvProductPurchased;

  @NonNull
  public final TextView tvProductTitle;

  /**
   * Private, so instances exist only through bind, after all nine children were found.
   */
  private IamStoreProductRowBinding(@NonNull ConstraintLayout rootView,
      @NonNull View bottomSpaceView, @NonNull ConstraintLayout clProductRow,
      @NonNull ImageView ivProduct, @NonNull ImageView ivProductPrice,
      @NonNull ImageView ivProductPurchased, @NonNull LinearLayout llProductPrice,
      @NonNull LinearLayout llProductPurchased, @NonNull TextView tvProductPrice,
      @NonNull TextView tvProductPurchased, @NonNull TextView tvProductTitle) {
    this.rootView = rootView;
    this.bottomSpaceView = bottomSpaceView;
    this.clProductRow = clProductRow;
    this.ivProduct = ivProduct;
    this.ivProductPrice = ivProductPrice;
    this.ivProductPurchased = ivProductPurchased;
    this.llProductPrice = llProductPrice;
    this.llProductPurchased = llProductPurchased;
    this.tvProductPrice = tvProductPrice;
    this.tvProductPurchased = tvProductPurchased;
    this.tvProductTitle = tvProductTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IamStoreProductRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IamStoreProductRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false keeps the return value as the row root rather than the
    // parent; the parent still supplies layout params, and addView attaches the root if asked.
    View root = inflater.inflate(R.layout.iam_store_product_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IamStoreProductRowBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so the error can name the one that is missing.
    int id;
    // Each null lookup breaks to the throw below this block; the only normal exit is the return at
    // its end.
    missingId: {
      // Checked before the root cast. A root missing bottomSpaceView therefore reports that ID
      // even when it is not a ConstraintLayout.
      id = R.id.bottomSpaceView;
      View bottomSpaceView = ViewBindings.findChildViewById(rootView, id);
      if (bottomSpaceView == null) {
        break missingId;
      }

      // No lookup for the root: findChildViewById searches only below it. A root of another type
      // fails here with ClassCastException.
      ConstraintLayout clProductRow = (ConstraintLayout) rootView;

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

      id = R.id.ivProductPurchased;
      ImageView ivProductPurchased = ViewBindings.findChildViewById(rootView, id);
      if (ivProductPurchased == null) {
        break missingId;
      }

      id = R.id.llProductPrice;
      LinearLayout llProductPrice = ViewBindings.findChildViewById(rootView, id);
      if (llProductPrice == null) {
        break missingId;
      }

      id = R.id.llProductPurchased;
      LinearLayout llProductPurchased = ViewBindings.findChildViewById(rootView, id);
      if (llProductPurchased == null) {
        break missingId;
      }

      id = R.id.tvProductPrice;
      TextView tvProductPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvProductPrice == null) {
        break missingId;
      }

      id = R.id.tvProductPurchased;
      TextView tvProductPurchased = ViewBindings.findChildViewById(rootView, id);
      if (tvProductPurchased == null) {
        break missingId;
      }

      id = R.id.tvProductTitle;
      TextView tvProductTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvProductTitle == null) {
        break missingId;
      }

      return new IamStoreProductRowBinding((ConstraintLayout) rootView, bottomSpaceView,
          clProductRow, ivProduct, ivProductPrice, ivProductPurchased, llProductPrice,
          llProductPurchased, tvProductPrice, tvProductPurchased, tvProductTitle);
    }
    // id names the first failed lookup in order. tvProductTitle is checked last, so it appears in
    // the message only when the other eight children are all present.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
