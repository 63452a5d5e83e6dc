/*
 * Numbered app sections, with a companion map from each section's id back to its constant, filled
 * once when the companion initializes.
 */
package com.selrivio.dominoes.model

enum class AppUpdateSection(private val id: Int) {
    APP(1),
    SINGLE_PLAYER(2),
    MULTI_PLAYER(3),
    QUICK_MATCH(4),
    PLAY_WITH_FRIENDS(5),
    LEADERBOARD(6),
    PROFILE(7),
    MATCH_HISTORY(8),
    PUZZLE(9);

    fun id() = id

    companion object {
        private val sections = HashMap<Int, AppUpdateSection>()

        init {
            AppUpdateSection.values().forEach {
                sections[it.id] = it
            }
        }

        /**
         * Throws through the not-null assertion for any id outside 1 to 9.
         */
        fun valueOf(id: Int) = sections[id]!!
    }
}
