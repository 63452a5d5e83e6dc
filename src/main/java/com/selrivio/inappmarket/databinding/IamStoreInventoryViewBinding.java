/*
 * Gives typed access to the inventory section: a ConstraintLayout root holding a heading, a
 * RecyclerView of items and a bottom spacer view. Both inflate overloads build the layout and pass
 * its root to bind. bind casts the root, then requires all three children by ID before it
 * constructs the binding; the first one absent raises an exception naming its ID.
 */
package com.selrivio.inappmarket.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrivio.inappmarket.R;

public final class IamStoreInventoryViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clInventory;

  @NonNull
  public final View inventoryBottomSpaceView;

  @NonNull
  public final RecyclerView rvInventoryItems;

  @NonNull
  public final TextView tvInventoryHeading;

  private IamStoreInventoryViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clInventory, @NonNull View inventoryBottomSpaceView,
      @NonNull RecyclerView rvInventoryItems, @NonNull TextView tvInventoryHeading) {
    this.rootView = rootView;
    this.clInventory = clInventory;
    this.inventoryBottomSpaceView = inventoryBottomSpaceView;
    this.rvInventoryItems = rvInventoryItems;
    this.tvInventoryHeading = tvInventoryHeading;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IamStoreInventoryViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IamStoreInventoryViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached by the inflater, so the returned view is the layout root and not the parent;
    // addView attaches it when requested.
    View root = inflater.inflate(R.layout.iam_store_inventory_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IamStoreInventoryViewBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so the error can name the one that is missing.
    int id;
    missingId: {
      // The cast comes before any lookup, so a root of the wrong type fails at once with
      // ClassCastException, whatever children it has. The root is used directly because
      // findChildViewById never matches the view it is given.
      ConstraintLayout clInventory = (ConstraintLayout) rootView;

      id = R.id.inventoryBottomSpaceView;
      View inventoryBottomSpaceView = ViewBindings.findChildViewById(rootView, id);
      if (inventoryBottomSpaceView == null) {
        break missingId;
      }

      id = R.id.rvInventoryItems;
      // Only the reference is kept; bind sets nothing on the RecyclerView.
      RecyclerView rvInventoryItems = ViewBindings.findChildViewById(rootView, id);
      if (rvInventoryItems == null) {
        break missingId;
      }

      id = R.id.tvInventoryHeading;
      TextView tvInventoryHeading = ViewBindings.findChildViewById(rootView, id);
      if (tvInventoryHeading == null) {
        break missingId;
      }

      return new IamStoreInventoryViewBinding((ConstraintLayout) rootView, clInventory,
          inventoryBottomSpaceView, rvInventoryItems, tvInventoryHeading);
    }
    // id holds the lookup that returned null. For example, if both the RecyclerView and the
    // heading are absent, rvInventoryItems is named because it is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
