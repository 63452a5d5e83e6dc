/*
 * Verifies Play purchase signatures against the licence key held by SelriVioIAMSDK, which is read
 * again at each call, so initSDK must run before any check. Empty input and any failure while
 * parsing the key or verifying are turned into false and logged, never thrown, so callers only
 * ever get a yes or no.
 */
package com.selrivio.inappmarket.utils

import android.util.Base64
import com.selrivio.inappmarket.SelriVioIAMSDK
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/**
 * Checks of data the SDK cannot trust as given: Play purchases and the shipped default product
 * list.
 */
object IAMSecurityUtils {
    private const val KEY_ALGORITHM = "RSA"
    private const val SIGNATURE_ALGORITHM = "SHA1withRSA"

    /**
     * True only when signature is a valid SHA1withRSA signature of signedData under the licence
     * key given to initSDK (base64 X.509). An empty or unreadable key verifies nothing.
     */
    fun verifyPurchase(signedData: String, signature: String): Boolean {
        val publicKey = SelriVioIAMSDK.getInstance()?.publicKey()
        // This also returns false when the SDK has not been started, because getInstance() then
        // yields null.
        if (publicKey.isNullOrEmpty() || signedData.isEmpty() || signature.isEmpty()) {
            return false
        }
        // Bad base64 in the key or the signature, a key that isn't an RSA X.509 spec, and
        // verification errors all end in the catch. signedData is hashed as its UTF-8 bytes, so it
        // must match the signed data byte for byte.
        return try {
            val key = KeyFactory.getInstance(KEY_ALGORITHM)
                .generatePublic(X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)))
            Signature.getInstance(SIGNATURE_ALGORITHM).run {
                initVerify(key)
                update(signedData.toByteArray())
                verify(Base64.decode(signature, Base64.DEFAULT))
            }
        } catch (e: Exception) {
            IAMLoggingHelper.logException(IAMSecurityUtils::class.java.simpleName, e)
            false
        }
    }

    /**
     * The default product list ships encrypted; this build holds no key for it and refuses.
     */
    fun decrypt(encryptedData: String): String {
        throw InvalidKeyException("No key for the default product list")
    }
}
