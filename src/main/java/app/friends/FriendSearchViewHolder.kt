/*
 * Holds one inflated friend row; the adapter rebinds its rootView on each bind.
 */
package app.friends

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class FriendSearchViewHolder(@JvmField val rootView: View) : RecyclerView.ViewHolder(rootView)
