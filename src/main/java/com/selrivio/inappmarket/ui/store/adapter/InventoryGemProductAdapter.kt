/*
 * Turns a fixed list of gem products into RecyclerView rows and forwards a tap on a row to the
 * PurchaseClickCallback with that row's product. onCreateViewHolder inflates the row layout and
 * wraps it in ViewHolder. onBindViewHolder casts the holder back to ViewHolder and fills its
 * binding for the product at that position. The list is set in the constructor and the adapter has
 * no method to replace it, so getItemCount reports the size of that list. Row styling comes from
 * the theme's typeface and from the product's currency and type.
 */
package com.selrivio.inappmarket.ui.store.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.selrivio.inappmarket.R
import com.selrivio.inappmarket.data.entity.IAMCurrency
import com.selrivio.inappmarket.data.entity.IAMProduct
import com.selrivio.inappmarket.data.entity.IAMProductImageDrawable
import com.selrivio.inappmarket.data.entity.IAMSDKTheme
import com.selrivio.inappmarket.databinding.IamStoreGemProductRowBinding
import com.selrivio.inappmarket.utils.IAMImageUtils
import com.selrivio.inappmarket.utils.IAMUIUtils

class InventoryGemProductAdapter(
    private val theme: IAMSDKTheme,
    private val productList: List<IAMProduct>,
    private val imageRemoteFolder: String,
    private val context: Context,
    private val callback: PurchaseClickCallback
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int {
        return productList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val product = productList[position]
        // The cast holds because onCreateViewHolder only ever returns this adapter's ViewHolder.
        val binding = (holder as ViewHolder).binding
        binding.tvQuantity.typeface = theme.fontTypeface
        binding.tvTotalQuantity.typeface = theme.fontTypeface
        binding.tvProductPrice.typeface = theme.fontTypeface
        binding.tvQuantity.text = IAMUIUtils.getFormattedNumber(product.quantity)
        // With a bonus, the base quantity stays visible beside the total. For example, quantity
        // 100 with extraQuantity 20 shows 100 and a total of 120. Without a bonus the base label
        // turns INVISIBLE, which keeps its layout space, and the total shows the base quantity
        // alone.
        if (product.extraQuantity > 0) {
            binding.tvQuantity.visibility = View.VISIBLE
            binding.tvTotalQuantity.text = IAMUIUtils.getFormattedNumber(
                product.quantity + product.extraQuantity
            )
        } else {
            binding.tvQuantity.visibility = View.INVISIBLE
            binding.tvTotalQuantity.text = IAMUIUtils.getFormattedNumber(product.quantity)
        }

        // WATCH_AD rows get a red button, a green card and the watch-ad label. Every other
        // currency gets a light green button, a card background chosen by product type and the
        // formatted price. Both branches hide ivProductPrice.
        when (product.currency) {
            IAMCurrency.WATCH_AD -> {
                binding.llProductPrice.background = context.resources.getDrawable(
                    R.drawable.btn_dark_red
                )
                binding.clGemProductRow.background = context.resources.getDrawable(
                    R.drawable.inventory_product_green_bg
                )
                binding.tvProductPrice.setText(R.string.watch_ad)
                binding.tvProductPrice.visibility = View.VISIBLE
                binding.ivProductPrice.visibility = View.GONE
            }
            else -> {
                binding.llProductPrice.background = context.resources.getDrawable(
                    R.drawable.btn_light_green
                )
                binding.clGemProductRow.background = context.resources.getDrawable(
                    product.productType.productCardBG()
                )
                binding.ivProductPrice.visibility = View.GONE
                binding.tvProductPrice.visibility = View.VISIBLE
                binding.tvProductPrice.text = product.getFormattedPrice().toString()
            }
        }

        // A known image drawable is set from bundled resources. An unknown one is loaded through
        // IAMImageUtils using imageRemoteFolder.
        if (!IAMProductImageDrawable.isUnknown(product.imageDrawable)) {
            binding.ivProduct.setImageDrawable(
                context.resources.getDrawable(
                    IAMProductImageDrawable.drawableId(product.imageDrawable)
                )
            )
        } else {
            IAMImageUtils.loadIAPProductImage(
                context,
                binding.ivProduct,
                product,
                imageRemoteFolder
            )
        }

        // The listener is replaced on every bind, so a recycled row buys the product it currently
        // shows and not one it was bound to before.
        binding.clGemProductRow.setOnClickListener {
            callback.purchase(product)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.iam_store_gem_product_row, viewGroup, false)
        return ViewHolder(view)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val binding = IamStoreGemProductRowBinding.bind(itemView)
    }

    interface PurchaseClickCallback {
        fun purchase(product: IAMProduct)
    }
}
