/*
 * Holds shared constants for product image storage, the SDK version, the remove-ads product id and
 * a 12-hour sync cutoff.
 */
package com.selrivio.inappmarket.utils

object IAMConstants {

    private const val FIREBASE_IAM_PRODUCT_IMAGE_REF = "iam_product_images/"

    const val IAP_PRODUCT_IMAGE_FOLDER = "iap_product_images"

    const val IAM_SDK_VERSION_CODE = 1

    const val IAP_REMOVE_ADS_PRODUCT_ID = "remove_ads"

    /**
     * 12 × 60 × 60 × 1000 = 43,200,000 ms.
     */
    const val IAM_PRODUCT_DOWN_SYNC_CUTOFF_TIME: Long = 12 * 60 * 60 * 1000L

    const val IMAGE_RESOLUTION_XXHDPI = "xxhdpi"

    const val IMAGE_RESOLUTION_XXXHDPI = "xxxhdpi"

    //ASSET CONSTANTS
    const val IMAGE_RESOLUTION_HDPI = "hdpi"
    const val IMAGE_RESOLUTION_XHDPI = "xhdpi"

    /**
     * For example, "hdpi" gives "iam_product_images/hdpi/", whose trailing slash lets an image key
     * be appended directly.
     */
    fun iamProductImageFolderPath(resolution: String) =
        "$FIREBASE_IAM_PRODUCT_IMAGE_REF$resolution/"
}
