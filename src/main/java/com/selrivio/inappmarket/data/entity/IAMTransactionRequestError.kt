/*
 * Lists the failure reasons for an in-app market transaction request, and each constant overrides
 * errorLabel with a fixed string. The labels come in two styles: the GOOGLE_BILLING constants use
 * upper snake case, and the others use camel case.
 */
package com.selrivio.inappmarket.data.entity

enum class IAMTransactionRequestError {
    REWARD_AD_FAILED_TO_LOAD {
        override fun errorLabel() = "FailedToLoad"
    },
    REWARD_AD_FAILED_TO_SHOW {
        override fun errorLabel() = "FailedToShow"
    },
    PRODUCT_ALREADY_PURCHASED {
        override fun errorLabel() = "AlreadyPurchased"
    },
    UNSUPPORTED_CURRENCY {
        override fun errorLabel() = "UnSupportedCurrency"
    },
    FAILED_TO_CONNECT_WITH_BILLING_CLIENT {
        override fun errorLabel() = "FailedToConnect_BC"
    },
    PRODUCT_NOT_AVAILABLE {
        override fun errorLabel() = "ProductNotAvailable"
    },
    INSUFFICIENT_BALANCE {
        override fun errorLabel() = "InsufficientBalance"
    },
    UNKNOWN_ERROR {
        override fun errorLabel() = "UnKnownError"
    },
    WALLET_UPDATE_ERROR {
        override fun errorLabel() = "WalletUpdateError"
    },
    GOOGLE_BILLING_FEATURE_NOT_SUPPORTED {
        // Each GOOGLE_BILLING label is the constant name without its GOOGLE_BILLING_ prefix,
        // except COMMON_ERROR, which gives "ERROR", and RESULT_OK.
        override fun errorLabel() = "FEATURE_NOT_SUPPORTED"
    },
    GOOGLE_BILLING_SERVICE_DISCONNECTED {
        override fun errorLabel() = "SERVICE_DISCONNECTED"
    },
    GOOGLE_BILLING_USER_CANCELED {
        override fun errorLabel() = "USER_CANCELED"
    },
    GOOGLE_BILLING_SERVICE_UNAVAILABLE {
        override fun errorLabel() = "SERVICE_UNAVAILABLE"
    },
    GOOGLE_BILLING_BILLING_UNAVAILABLE {
        override fun errorLabel() = "BILLING_UNAVAILABLE"
    },
    GOOGLE_BILLING_ITEM_UNAVAILABLE {
        override fun errorLabel() = "ITEM_UNAVAILABLE"
    },
    GOOGLE_BILLING_DEVELOPER_ERROR {
        override fun errorLabel() = "DEVELOPER_ERROR"
    },
    GOOGLE_BILLING_COMMON_ERROR {
        override fun errorLabel() = "ERROR"
    },
    GOOGLE_BILLING_ITEM_ALREADY_OWNED {
        override fun errorLabel() = "ITEM_ALREADY_OWNED"
    },
    GOOGLE_BILLING_ITEM_NOT_OWNED {
        override fun errorLabel() = "ITEM_NOT_OWNED"
    },
    GOOGLE_BILLING_NETWORK_ERROR {
        override fun errorLabel() = "NETWORK_ERROR"
    },
    /**
     * The only constant whose label is an empty string.
     */
    GOOGLE_BILLING_RESULT_OK {
        override fun errorLabel() = ""
    },
    GOOGLE_BILLING_UNKNOWN_ERROR {
        override fun errorLabel() = "UNKNOWN_ERROR"
    };

    /**
     * Abstract, so every constant needs its own body; a constant added without an override will
     * not compile.
     */
    abstract fun errorLabel(): String
}
