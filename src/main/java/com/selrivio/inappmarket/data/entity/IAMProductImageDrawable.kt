package com.selrivio.inappmarket.data.entity

import com.selrivio.inappmarket.R

internal object IAMProductImageDrawable {

    /**
     * Codes of zero or below count as unknown. Positive codes above 10 pass this check, but
     * drawableId still returns -1 for them.
     */
    fun isUnknown(drawableCode: Int): Boolean {
        return drawableCode <= 0
    }

    /**
     * Maps a stored drawable code to a bundled drawable resource, or -1 if the code is unknown.
     */
    fun drawableId(drawableCode: Int): Int {
        return when (drawableCode) {
            1 -> R.drawable.ic_gems_1
            2 -> R.drawable.ic_gems_2
            3 -> R.drawable.ic_gems_3
            4 -> R.drawable.ic_gems_4
            5 -> R.drawable.ic_gems_5
            6 -> R.drawable.ic_gems_6
            7 -> R.drawable.ic_gems_7
            8 -> R.drawable.remove_ads
            9 -> R.drawable.ic_reward
            10 -> R.drawable.ic_gem
            else -> -1
        }
    }
}
