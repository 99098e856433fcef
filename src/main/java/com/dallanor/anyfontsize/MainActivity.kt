/*
 * Hosts the font-scale fragment from activity_main and passes it menu selections, activity results
 * and the post-resume permission check. The activity inflates the options menu, and the fragment
 * handles everything else.
 */
package com.dallanor.anyfontsize

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity

class MainActivity : AppCompatActivity() {
    /**
     * Looked up again on every access rather than cached, so it reaches whichever fragment
     * instance is attached at that moment; the cast throws if R.id.fragment holds anything else or
     * nothing.
     */
    private val fragment: MainActivityFragment
        get() = supportFragmentManager.findFragmentById(R.id.fragment) as MainActivityFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return true
    }

    // The fragment never calls setHasOptionsMenu, so its items are handed on from here.
    override fun onOptionsItemSelected(item: MenuItem): Boolean =
            fragment.onOptionsItemSelected(item)

    // The permission dialog starts the settings page from this activity, so its result lands here.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        fragment.onActivityResult(requestCode, resultCode, data)
    }

    // The fragment has resumed (and made its presenter) by now.
    override fun onPostResume() {
        super.onPostResume()
        fragment.checkWritePermissionRequestResult()
    }
}
