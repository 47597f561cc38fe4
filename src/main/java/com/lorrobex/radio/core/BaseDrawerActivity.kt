package com.lorrobex.radio.core

import android.media.AudioManager
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.lorrobex.radio.R
import com.lorrobex.radio.analytics.BraveLiaAnalytics
import com.lorrobex.radio.common.UpdateManager
import com.lorrobex.radio.extensions.launchPlayStore
import com.lorrobex.radio.extensions.openCustomTab
import com.lorrobex.radio.launcher.launcher
import com.google.android.material.navigation.NavigationView

/**
 * Base [AppCompatActivity] providing navigation through a drawer layout
 */
abstract class BaseDrawerActivity : AppCompatActivity(),
    NavigationView.OnNavigationItemSelectedListener {

  /**
   * Action bar drawer toggle
   */
  private lateinit var actionBarDrawerToggle: ActionBarDrawerToggle

  /**
   * Navigation drawer
   */
  private val navigationView by lazy {
    findViewById<NavigationView>(R.id.navigation_view)
  }

  /**
   * Drawer layout
   */
  private val drawerLayout by lazy {
    findViewById<DrawerLayout>(R.id.drawer_layout)
  }

  /**
   * Toolbar
   */
  private val toolbar by lazy {
    findViewById<Toolbar>(R.id.toolbar)
  }

  /**
   * Update manager
   */
  protected val updateManager by lazy {
    UpdateManager(appUpdateConfig)
  }

  /**
   * App config
   */
  private val appUpdateConfig by lazy {
    launcher.configComponent.appUpdateConfig
  }

  /**
   * Radio config
   */
  private val radioConfig by lazy {
    launcher.configComponent.radioConfig
  }

  /**
   * Analytics
   */
  protected val analytics by lazy {
    BraveLiaAnalytics(launcher.analyticsComponent.eventTracker)
  }

  override fun setContentView(layoutResID: Int) {
    // Every subclass calls super before its own setup, so the layout is set here first and the
    // lazy view lookups are resolved only after it exists.
    super.setContentView(layoutResID)

    // Sets the content volume to media
    volumeControlStream = AudioManager.STREAM_MUSIC

    setSupportActionBar(toolbar)
    actionBarDrawerToggle = object : ActionBarDrawerToggle(this, drawerLayout,
        toolbar,
        R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

      // Swipe-to-refresh is off while the drawer is open, so a pull inside the drawer does not
      // start a refresh.
      override fun onDrawerOpened(drawerView: View) {
        super.onDrawerOpened(drawerView)
        analytics.triggerDrawerOpened()
        disableSwipeToRefresh()
      }

      override fun onDrawerClosed(drawerView: View) {
        super.onDrawerClosed(drawerView)
        enableSwipeToRefresh()
      }

    }

    // Set up header view
    setupHeaderView()
  }

  override fun onResume() {
    super.onResume()

    // Added here and removed in onPause, so the toggle listens only while resumed; syncState
    // matches the toolbar icon to whether the drawer is open.
    drawerLayout.addDrawerListener(actionBarDrawerToggle)
    actionBarDrawerToggle.syncState()
  }

  override fun onPause() {
    super.onPause()
    drawerLayout.removeDrawerListener(actionBarDrawerToggle)
  }

  override fun onBackPressed() {
    // Back first closes an open drawer; only when it is closed does the activity handle back
    // itself.
    if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
      drawerLayout.closeDrawer(GravityCompat.START)
    } else {
      super.onBackPressed()
    }
  }

  override fun onNavigationItemSelected(item: MenuItem): Boolean {
    // The drawer closes for every item, including unhandled ones that return false.
    drawerLayout.closeDrawer(GravityCompat.START)
    analytics.triggerMenuItemClicked(item.title.toString())

    when (item.itemId) {

      // Open radio forum
      R.id.navItemForum -> {
        openCustomTab(radioConfig.forumUrl)
        return true
      }

      // Open radio podcast
      R.id.navItemPodcast -> {
        openCustomTab(radioConfig.podcastUrl)
        return true
      }

      // Launch Play Store to rate the app
      R.id.navItemRate -> {
        launchPlayStore(appUpdateConfig.packageName)
        return true
      }

      // Open song request
      R.id.navItemSongRequest -> {
        openCustomTab(radioConfig.songRequestUrl)
        return true
      }

      // Open radio info
      R.id.navItemStatus -> {
        openCustomTab(radioConfig.radioInfoUrl)
        return true
      }

      else -> return false
    }
  }

  /**
   * Disables the swipe to refresh view
   */
  abstract fun disableSwipeToRefresh()

  /**
   * Enables the swipe to refresh view
   */
  abstract fun enableSwipeToRefresh()

  /**
   * Sets up the navigation header view
   */
  private fun setupHeaderView() {
    navigationView.setNavigationItemSelectedListener(this)
    val navigationViewHeaderView = navigationView.inflateHeaderView(R.layout.nav_header_player)

    // Setup username and email views
    val userNameTv = navigationViewHeaderView.findViewById<TextView>(R.id.user_name_tv)
    val userEmailTv = navigationViewHeaderView.findViewById<TextView>(R.id.user_email_tv)
    // The app name comes from the core module's R, while the other ids come from com.lorrobex.radio.R.
    userNameTv.text = getString(com.lorrobex.radio.core.R.string.app_name)
    userEmailTv.text = getString(R.string.app_email)
  }

}
