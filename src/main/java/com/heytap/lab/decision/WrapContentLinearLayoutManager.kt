package com.heytap.lab.decision

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * The decision list's vertical layout manager.
 */
class WrapContentLinearLayoutManager(context: Context) : LinearLayoutManager(context)
