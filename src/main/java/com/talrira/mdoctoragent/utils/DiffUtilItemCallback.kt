package com.talrira.mdoctoragent.utils

import androidx.recyclerview.widget.DiffUtil

/**
 * comparator uses to compare among items of a certain list on selected time.
 */
class DiffUtilItemCallback<T> : DiffUtil.ItemCallback<T>() {
    /**
     * Both checks use equals, so any changed field counts as a different item rather than an
     * update.
     */
    override fun areItemsTheSame(oldItem: T, newItem: T): Boolean {
        return oldItem == newItem
    }

    override fun areContentsTheSame(oldItem: T, newItem: T): Boolean {
        return oldItem == newItem
    }
}
