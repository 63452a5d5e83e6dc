package topics

import android.content.Context
import androidx.privacysandbox.ads.adservices.topics.GetTopicsRequest
import androidx.privacysandbox.ads.adservices.topics.GetTopicsResponse
import androidx.privacysandbox.ads.adservices.topics.TopicsManager
import com.google.common.util.concurrent.ListenableFuture
import futures.asListenableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import zc.a1_2

abstract class TopicsFutures {
    abstract fun getTopicsAsync(
        request: GetTopicsRequest,
    ): ListenableFuture<GetTopicsResponse>

    companion object From {
        /**
         * Helper for converting [TopicsManager] to the future version.
         *
         * @param context context used to obtain the [TopicsManager]
         *
         * @return [TopicsFutures] from context if supported or null when not supported
         */
        @JvmStatic
        fun from(context: Context): TopicsFutures? {
            // obtain returns null when the topics API is unavailable on this device, so from then
            // returns null and no Api33Impl is built.
            val topicsManager: TopicsManager? = TopicsManager.obtain(context)
            return topicsManager?.let { Api33Impl(it) }
        }
    }


    private class Api33Impl (
        private val topicsManager: TopicsManager,
    ) : TopicsFutures() {
        override fun getTopicsAsync(
            request: GetTopicsRequest
        ): ListenableFuture<GetTopicsResponse> {
            // Each call starts its own scope on the dispatcher from a1_2.c(). The response, or the
            // exception thrown by getTopics, reaches the caller through the returned future.
            return CoroutineScope(a1_2.c()).async {
                topicsManager.getTopics(request)
            }.asListenableFuture()
        }
    }
}
