/*
 * Lists per-round scores for two players in a RecyclerView, with one row for each entry of
 * playerOneScores. Each row shows a localized round label and both players' scores prefixed with
 * "+". The view holder looks up its three text views once, and bold fonts are applied when a
 * holder is created, not on each bind.
 */
package ui.results

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selrivio.dominoes.R
import app.audio.FontHelper

public class RoundResultAdapter(
    private val playerOneScores: List<Int>,
    private val playerTwoScores: List<Int>,
    private val context: Context
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        // Row count comes from playerOneScores alone, so playerTwoScores must be at least as long
        // or binding a row throws.
        return playerOneScores.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates RoundResultViewHolder.
        val holderR: RoundResultViewHolder = holder as RoundResultViewHolder

        // Position is zero-based, so row 0 shows round 1.
        holderR.roundNumView.text = "${context.resources.getString(R.string.round)} ${position + 1} :"
        holderR.playerOneScoreView.text = "+${playerOneScores[position]}"
        holderR.playerTwoScoreView.text = "+${playerTwoScores[position]}"
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val onePageItemView =
            LayoutInflater.from(parent.context).inflate(R.layout.round_result_row, parent, false)
        val resultViewHolder = RoundResultViewHolder(onePageItemView)
        FontHelper.applyBoldTextView(resultViewHolder.roundNumView,context)
        FontHelper.applyBoldTextView(resultViewHolder.playerOneScoreView,context)
        FontHelper.applyBoldTextView(resultViewHolder.playerTwoScoreView,context)

        return resultViewHolder
    }


    class RoundResultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val roundNumView: TextView = itemView.findViewById(R.id.tvRoundNum)
        val playerOneScoreView: TextView = itemView.findViewById(R.id.tvPlayerOneScore)
        val playerTwoScoreView: TextView = itemView.findViewById(R.id.tvPlayerTwoScore)
    }
}
