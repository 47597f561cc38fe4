package com.lorrobex.radio.core

import android.view.Menu
import android.view.MenuItem
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lorrobex.radio.R

/**
 * Base [BaseDrawerActivity] providing a swipe to refresh view
 */
abstract class BaseSwipeToRefreshActivity : BaseDrawerActivity(),
    SwipeRefreshLayout.OnRefreshListener {

  /**
   * Swipe to refresh layout
   */
  private lateinit var swipeRefreshView: SwipeRefreshLayout

  override fun setContentView(layoutResID: Int) {
    super.setContentView(layoutResID)
    // Looked up after super has set the layout; the drawer callbacks that toggle it fire only
    // after onResume, once this is assigned.
    swipeRefreshView = findViewById(R.id.swipe_refresh_layout)

    // Set up swipe to refresh view
    setupSwipeToRefreshView()
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    menuInflater.inflate(R.menu.player, menu)
    return true
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return when (item.itemId) {
      R.id.action_refresh -> {
        // The menu action takes the same path as a swipe.
        onRefresh()
        true
      }

      else -> super.onOptionsItemSelected(item)
    }
  }

  /**
   * Refreshes the current status
   */
  abstract fun refreshStatus()

  /**
   * Sets up the swipe to refresh view
   */
  private fun setupSwipeToRefreshView() {

    // Register swipe to refresh listener and set the progress colors
    swipeRefreshView.setOnRefreshListener(this)
    swipeRefreshView.setColorSchemeResources(R.color.accent, R.color.primary)
  }

  override fun enableSwipeToRefresh() {
    swipeRefreshView.isEnabled = true
  }

  override fun disableSwipeToRefresh() {
    swipeRefreshView.isEnabled = false
  }

  /**
   * The layout does not stop its spinner on its own; pass false once refreshing ends.
   */
  fun setSwipeRefreshing(isRefreshing: Boolean) {
    swipeRefreshView.isRefreshing = isRefreshing
  }

  override fun onRefresh() {
    refreshStatus()
  }

}
