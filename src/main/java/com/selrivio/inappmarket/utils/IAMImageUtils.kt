/*
 * Shows a product's PNG in an ImageView from the app's internal files, downloading it first when
 * it is missing. If the file exists, it loads at once. If the product has no URL, one is resolved
 * from Firebase Storage and saved through IAMProductDao, then the image is downloaded on the IO
 * dispatcher. Otherwise the known URL is downloaded on the Default dispatcher. After a download
 * succeeds, Glide loads the file on the Main dispatcher.
 */
package com.selrivio.inappmarket.utils

import android.content.Context
import android.widget.ImageView

import com.selrivio.inappmarket.data.entity.IAMProduct
import com.selrivio.inappmarket.data.local.IAMProductDao
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.firebase.storage.FirebaseStorage

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object IAMImageUtils {

    fun loadIAPProductImage(
        context: Context,
        imageView: ImageView,
        product: IAMProduct,
        remoteDirectory: String
    ) {

        val fileName = "${product.imageKey}.png"
        val directoryName = IAMConstants.IAP_PRODUCT_IMAGE_FOLDER

        // The local name is imageKey plus ".png", so the key "abc" gives "abc.png" in the
        // "iap_product_images" folder.
        if (IAMStorageUtils.isFileExist(fileName, directoryName)) {
            loadImageWithGlide(context, fileName, directoryName, imageView)
        } else if (product.imageUrl.isEmpty()) {
            val storage = FirebaseStorage.getInstance().reference
            // The key is appended with no separator, so remoteDirectory must end with "/".
            val storageRef = storage.child(remoteDirectory + product.imageKey)
            storageRef.downloadUrl.addOnSuccessListener { uri ->
                product.imageUrl = uri.toString()
                // Saving the resolved URL lets later calls take the branch that downloads
                // directly.
                IAMProductDao.insertAll(listOf(product))

                CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
                    // Download the image from its URL, then show it on the main thread
                    val url = product.imageUrl

                    // downloadImage blocks, so it must run off the main thread. On false, nothing
                    // is shown.
                    if (IAMNetworkUtils.downloadImage(url, fileName, directoryName)) {
                        CoroutineScope(SupervisorJob() + Dispatchers.Main).launch {
                            loadImageWithGlide(context, fileName, directoryName, imageView)
                        }
                    }
                }
            }
        } else {
            // Download the image from its URL, then show it on the main thread
            CoroutineScope(SupervisorJob() + Dispatchers.Default).launch {
                val url = product.imageUrl

                if (IAMNetworkUtils.downloadImage(url, fileName, directoryName)) {
                    CoroutineScope(SupervisorJob() + Dispatchers.Main).launch {
                        loadImageWithGlide(context, fileName, directoryName, imageView)
                    }
                }
            }
        }
    }

    private fun loadImageWithGlide(
        context: Context,
        fileName: String,
        fileDirectory: String,
        imageView: ImageView
    ) {
        // The file read is filesDir/<folder>_<fileName>, such as "iap_product_images_abc.png".
        Glide.with(context)
            .load(File(context.filesDir.path, "${fileDirectory}_${fileName}"))
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(imageView)
    }
}
