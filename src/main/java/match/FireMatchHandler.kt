/*
 * Resets the listener on the SDK's invitation receiver. When invitationReceiver() returns null,
 * nothing is reset.
 */
package match

import android.content.Context
import com.selrivio.sdk.SelriVioSDK

/**
 * The signed-in player's match listener (invitations to online matches, on the Realtime Database).
 */
object FireMatchHandler {
    /** After a sign-out, the listener set up for the player who left is dropped and set up anew. */
    fun clearMatchListener(context: Context) {
        SelriVioSDK.getInstance().invitationReceiver()?.resetListener()
    }
}
