/*
 * Binds the inventory-product popup layout to typed fields in one pass. inflate creates the layout
 * and passes its root to bind. bind looks up eleven required children by id in a fixed order and
 * stops at the first absent one, throwing a NullPointerException that names it. A binding that is
 * returned therefore has every field set. The root must be an IAMInventoryProductPopupView, and
 * the included loader layout is wrapped in its own IamLoaderViewBinding. Nothing changes after
 * construction, since all fields are final.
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
import com.selrivio.inappmarket.ui.store.IAMInventoryProductPopupView;

/**
 * Holds the views of the iam_inventory_product_popup_view layout. clInventoryProductRoot and
 * rootView are the same object.
 */
public final class IamInventoryProductPopupViewBinding implements ViewBinding {
  /**
   * getRoot returns this field, already typed as the custom popup view.
   */
  @NonNull
  private final IAMInventoryProductPopupView rootView;

  @NonNull
  public final ConstraintLayout clInventoryProductPopup;

  @NonNull
  public final IAMInventoryProductPopupView clInventoryProductRoot;

  /**
   * A binding object for the included loader layout rather than a View; reach the loader's views
   * through it.
   */
  @NonNull
  public final IamLoaderViewBinding inventoryPopupLoaderView;

  @NonNull
  public final ImageView ivInventoryProduct;

  @NonNull
  public final ImageView ivInventoryProductClose;

  @NonNull
  public final ImageView ivInventoryProductPrice;

  @NonNull
  public final ImageView ivInventoryProductPurchased;

  @NonNull
  public final LinearLayout llInventoryProductPrice;

  @NonNull
  public final LinearLayout llInventoryProductPurchased;

  @NonNull
  public final TextView tvInventoryProduct;

  @NonNull
  public final TextView tvInventoryProductPrice;

  @NonNull
  public final TextView tvInventoryProductPurchased;

  /**
   * Private: only bind calls it, after every argument has been checked for null.
   */
  private IamInventoryProductPopupViewBinding(@NonNull IAMInventoryProductPopupView rootView,
      @NonNull ConstraintLayout clInventoryProductPopup,
      @NonNull IAMInventoryProductPopupView clInventoryProductRoot,
      @NonNull IamLoaderViewBinding inventoryPopupLoaderView,
      @NonNull ImageView ivInventoryProduct, @NonNull ImageView ivInventoryProductClose,
      @NonNull ImageView ivInventoryProductPrice, @NonNull ImageView ivInventoryProductPurchased,
      @NonNull LinearLayout llInventoryProductPrice,
      @NonNull LinearLayout llInventoryProductPurchased, @NonNull TextView tvInventoryProduct,
      @NonNull TextView tvInventoryProductPrice, @NonNull TextView tvInventoryProductPurchased) {
    this.rootView = rootView;
    this.clInventoryProductPopup = clInventoryProductPopup;
    this.clInventoryProductRoot = clInventoryProductRoot;
    this.inventoryPopupLoaderView = inventoryPopupLoaderView;
    this.ivInventoryProduct = ivInventoryProduct;
    this.ivInventoryProductClose = ivInventoryProductClose;
    this.ivInventoryProductPrice = ivInventoryProductPrice;
    this.ivInventoryProductPurchased = ivInventoryProductPurchased;
    this.llInventoryProductPrice = llInventoryProductPrice;
    this.llInventoryProductPurchased = llInventoryProductPurchased;
    this.tvInventoryProduct = tvInventoryProduct;
    this.tvInventoryProductPrice = tvInventoryProductPrice;
    this.tvInventoryProductPurchased = tvInventoryProductPurchased;
  }

  @Override
  @NonNull
  public IAMInventoryProductPopupView getRoot() {
    return rootView;
  }

  /**
   * Passing no parent means the root's layout_ attributes are dropped, and a container that adds
   * it later uses default LayoutParams.
   */
  @NonNull
  public static IamInventoryProductPopupViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IamInventoryProductPopupViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflating with attachToRoot false makes the layout root the returned view. A supplied
    // parent still turns the root's layout_ attributes into LayoutParams.
    View root = inflater.inflate(R.layout.iam_inventory_product_popup_view, parent, false);
    // With attachToParent set to true the parent must not be null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IamInventoryProductPopupViewBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so the error can name the one that is missing.
    int id;
    // Leaving the labelled block by break skips the return, with id still naming the child that
    // failed.
    missingId: {
      id = R.id.clInventoryProductPopup;
      // findChildViewById looks only at descendants of rootView, never at rootView itself.
      ConstraintLayout clInventoryProductPopup = ViewBindings.findChildViewById(rootView, id);
      if (clInventoryProductPopup == null) {
        break missingId;
      }

      // The root comes from a cast because lookups skip it. The cast follows the first lookup, so
      // a wrong root class surfaces as ClassCastException only if clInventoryProductPopup was
      // found.
      IAMInventoryProductPopupView clInventoryProductRoot = (IAMInventoryProductPopupView) rootView;

      id = R.id.inventoryPopupLoaderView;
      View inventoryPopupLoaderView = ViewBindings.findChildViewById(rootView, id);
      if (inventoryPopupLoaderView == null) {
        break missingId;
      }
      // The loader is bound right after its root is found, ahead of the image and text lookups.
      IamLoaderViewBinding binding_inventoryPopupLoaderView = IamLoaderViewBinding.bind(inventoryPopupLoaderView);

      id = R.id.ivInventoryProduct;
      ImageView ivInventoryProduct = ViewBindings.findChildViewById(rootView, id);
      if (ivInventoryProduct == null) {
        break missingId;
      }

      id = R.id.ivInventoryProductClose;
      ImageView ivInventoryProductClose = ViewBindings.findChildViewById(rootView, id);
      if (ivInventoryProductClose == null) {
        break missingId;
      }

      id = R.id.ivInventoryProductPrice;
      ImageView ivInventoryProductPrice = ViewBindings.findChildViewById(rootView, id);
      if (ivInventoryProductPrice == null) {
        break missingId;
      }

      id = R.id.ivInventoryProductPurchased;
      ImageView ivInventoryProductPurchased = ViewBindings.findChildViewById(rootView, id);
      if (ivInventoryProductPurchased == null) {
        break missingId;
      }

      id = R.id.llInventoryProductPrice;
      LinearLayout llInventoryProductPrice = ViewBindings.findChildViewById(rootView, id);
      if (llInventoryProductPrice == null) {
        break missingId;
      }

      id = R.id.llInventoryProductPurchased;
      LinearLayout llInventoryProductPurchased = ViewBindings.findChildViewById(rootView, id);
      if (llInventoryProductPurchased == null) {
        break missingId;
      }

      id = R.id.tvInventoryProduct;
      TextView tvInventoryProduct = ViewBindings.findChildViewById(rootView, id);
      if (tvInventoryProduct == null) {
        break missingId;
      }

      id = R.id.tvInventoryProductPrice;
      TextView tvInventoryProductPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvInventoryProductPrice == null) {
        break missingId;
      }

      id = R.id.tvInventoryProductPurchased;
      TextView tvInventoryProductPurchased = ViewBindings.findChildViewById(rootView, id);
      if (tvInventoryProductPurchased == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeed; rootView is cast again for the first
      // parameter.
      return new IamInventoryProductPopupViewBinding((IAMInventoryProductPopupView) rootView,
          clInventoryProductPopup, clInventoryProductRoot, binding_inventoryPopupLoaderView,
          ivInventoryProduct, ivInventoryProductClose, ivInventoryProductPrice,
          ivInventoryProductPurchased, llInventoryProductPrice, llInventoryProductPurchased,
          tvInventoryProduct, tvInventoryProductPrice, tvInventoryProductPurchased);
    }
    // Reached only through a break. getResourceName gives the full package:type/entry name of the
    // first missing id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
