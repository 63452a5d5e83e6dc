/*
 * Binds a list of user products into RecyclerView rows. Each row shows a price button or a
 * purchased marker, and the title is hidden for avatars. Taps on rows that are not yet purchased
 * are passed to an optional callback. updateUserProductList swaps in a new list and makes
 * RecyclerView rebind every row.
 */
package com.selrivio.inappmarket.ui.store.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.selrivio.inappmarket.R
import com.selrivio.inappmarket.data.entity.IAMProductType
import com.selrivio.inappmarket.data.entity.IAMSDKTheme
import com.selrivio.inappmarket.data.entity.IAMUserProduct
import com.selrivio.inappmarket.databinding.IamStoreProductRowBinding

/**
 * Inventory Store product adapter class, product adapter responsible
 * for holding product and its dependencies
 */
class InventoryProductAdapter(
    private val theme: IAMSDKTheme,
    private var productList: List<IAMUserProduct>,
    private val context: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Stays null until the owner assigns it. The ?. call in the click listener ignores taps while
     * it is unset.
     */
    var callback: PurchaseClickCallback? = null

    /**
     * total number of elements of products in adapter
     */
    override fun getItemCount() = productList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val product = productList[position]
        val binding = (holder as ViewHolder).binding
        binding.tvProductTitle.typeface = theme.fontTypeface
        binding.tvProductPrice.typeface = theme.fontTypeface
        binding.tvProductPurchased.typeface = theme.fontTypeface

        binding.llProductPrice.background = context.resources.getDrawable(R.drawable.btn_dark_red)
        binding.clProductRow.background = context.resources.getDrawable(
            product.productType.productCardBG()
        )
        binding.tvProductPrice.text = product.formattedPrice
        // AVATARS rows hide the title with GONE, which frees its space. Every other type shows the
        // title.
        if (product.productType == IAMProductType.AVATARS) {
            binding.tvProductTitle.visibility = View.GONE
        } else {
            binding.tvProductTitle.visibility = View.VISIBLE
        }

        // Both branches set both views, so a recycled row never keeps the price or purchased state
        // of the product it showed before.
        if (product.isPurchased) {
            binding.llProductPrice.visibility = View.INVISIBLE
            binding.llProductPurchased.visibility = View.VISIBLE
        } else {
            binding.llProductPrice.visibility = View.VISIBLE
            binding.llProductPurchased.visibility = View.INVISIBLE
        }
        binding.ivProduct.setImageDrawable(context.resources.getDrawable(product.imageDrawable))
        binding.tvProductTitle.text = product.title
        // The check uses the isPurchased value of the product captured at bind time. A purchased
        // row ignores taps until a later bind sees a different value.
        binding.clProductRow.setOnClickListener {
            if (!product.isPurchased) {
                callback?.purchase(product)
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.iam_store_product_row, viewGroup, false)
        return ViewHolder(view)
    }

    /**
     * The new list replaces the old one. notifyDataSetChanged then makes RecyclerView call
     * getItemCount and onBindViewHolder again for every row.
     */
    fun updateUserProductList(productList: List<IAMUserProduct>) {
        this.productList = productList
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val binding = IamStoreProductRowBinding.bind(itemView)
    }

    interface PurchaseClickCallback {
        fun purchase(product: IAMUserProduct)
    }
}
