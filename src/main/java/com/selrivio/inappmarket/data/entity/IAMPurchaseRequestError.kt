/*
 * Lists the ways a purchase request can fail, each constant supplying a short fixed label through
 * errorLabel. Because errorLabel is abstract, any new constant must define its own label. The
 * labels are all distinct, so a label identifies one error.
 */
package com.selrivio.inappmarket.data.entity

enum class IAMPurchaseRequestError {
    REWARD_AD_FAILED_TO_LOAD {
        override fun errorLabel(): String {
            return "FailedToLoad"
        }

    },
    REWARD_AD_FAILED_TO_SHOW {
        override fun errorLabel(): String {
            return "FailedToShow"
        }

    },
    PRODUCT_ALREADY_PURCHASED {
        override fun errorLabel(): String {
            return "AlreadyPurchased"
        }

    },
    UNSUPPORTED_CURRENCY {
        override fun errorLabel(): String {
            return "UnSupportedCurrency"
        }
    },
    FAILED_TO_CONNECT_WITH_BILLING_CLIENT {
        override fun errorLabel(): String {
            return "FailedToConnect_BC"
        }
    },
    PRODUCT_NOT_AVAILABLE {
        override fun errorLabel(): String {
            return "ProductNotAvailable"
        }
    },
    BILLING_CLIENT_ERROR {
        override fun errorLabel(): String {
            return "BC_Error"
        }
    },
    INSUFFICIENT_BALANCE {
        override fun errorLabel(): String {
            return "InsufficientBalance"
        }
    },
    UNKNOWN_ERROR {
        override fun errorLabel(): String {
            return "UnKnownError"
        }
    },
    WALLET_UPDATE_ERROR {
        override fun errorLabel(): String {
            return "WalletUpdateError"
        }
    };

    /**
     * Returns a compact tag that differs from the constant name, e.g. BILLING_CLIENT_ERROR gives
     * "BC_Error", so name() is needed where the enum must be rebuilt from text.
     */
    abstract fun errorLabel(): String
}
