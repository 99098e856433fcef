/*
 * Hosts the font-size screen's layout and passes menu and permission-result events to a
 * MainActivityPresenter bound to its activity. The presenter is rebuilt on every onResume, so
 * onOptionsItemSelected and checkWritePermissionRequestResult rely on a resume having happened
 * first. A result from the permission settings screen only sets a flag, and
 * checkWritePermissionRequestResult consumes that flag once.
 */
package com.dallanor.anyfontsize

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

class MainActivityFragment : Fragment() {
    private lateinit var presenter: MainActivityPresenter

    // 代表要不要檢查 requestPermissionActivityResult
    private var shouldCheckRequestPermissionActivityResult = false

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_main, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Built here rather than in onCreateView because the presenter's init reads this
        // fragment's view, which must already be inflated.
        activity?.let { presenter = MainActivityPresenter(it) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            shouldCheckRequestPermissionActivityResult = true
        }
    }

    fun checkWritePermissionRequestResult() {
        if (shouldCheckRequestPermissionActivityResult) {
            if (!presenter.hasWriteSettingPermission()) {
                presenter.requestPermission(false)
            }

            shouldCheckRequestPermissionActivityResult = false
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.main_menu_reset) {
            presenter.resetFontScale()
        }

        return true
    }
}
