/*
 * Drives MainActivity under Robolectric. Each test sets the font scale, builds the activity,
 * clicks cards, the confirm button or the reset menu item, and then reads back
 * Settings.System.FONT_SCALE. Write permission is switched through the shadow AppOpsManager. The
 * permission dialog is found by its fragment tag, so a test can follow the round trip to the
 * settings page and back. The click helpers idle the main looper so dialogs and toasts posted by
 * the click exist before the assertions run.
 */
package com.dallanor.anyfontsize

import android.app.AppOpsManager
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()

    private fun launch(fontScale: Float = 1f) {
        // Must come before buildActivity so the new activity's configuration already carries this
        // scale when the field is first filled.
        RuntimeEnvironment.setFontScale(fontScale)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    private fun click(id: Int) {
        activity.findViewById<View>(id)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Returns the -1 default when nothing was written, so an exact -1 proves that no write
     * happened.
     */
    private fun written() = Settings.System.getFloat(activity.contentResolver, Settings.System.FONT_SCALE, -1f)

    private fun field() = activity.findViewById<EditText>(R.id.directSetEditText)!!

    private fun setPermission(mode: Int) = shadowOf(activity.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.packageName, mode)

    /**
     * Null when no permission dialog fragment is attached; the round trip's final assertion relies
     * on this.
     */
    private fun dialog() = (activity.supportFragmentManager.findFragmentByTag(PERMISSION_REQUEST_DIALOG_TAG)
            as RequestPermissionDialogFragment?)?.dialog as AlertDialog?

    private fun dialogMessage() = dialog()!!.findViewById<TextView>(android.R.id.message)!!.text.toString()

    // The settings page started for a result is left: its result arrives, then the activity resumes.
    private fun comeBackFrom(intent: Intent) {
        shadowOf(activity).receiveResult(intent, 0, null)
        // Pausing and resuming runs MainActivity.onPostResume, which has the fragment check the
        // permission again.
        controller.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun clickDialogButton(which: Int) {
        dialog()!!.getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun launchShowsTheCurrentScaleAsAPercentage() {
        launch(1.3f)
        // A scale of 1.3 is shown as the whole percentage 130.
        assertEquals("130", field().text.toString())
    }

    @Test
    fun stepCardsAddToTheCurrentScaleAndClampAtOnePercent() {
        launch(1.2f)
        click(R.id.cardPlus5)
        // 1.2 plus the 5 percent card gives 1.25.
        assertEquals(1.25f, written(), 1e-5f)

        launch(0.9f)
        click(R.id.cardMinus100)
        // 0.9 minus 1.00 would give -0.1, so the result is clamped up to 0.01.
        assertEquals(0.01f, written(), 1e-5f)
    }

    @Test
    fun presetCardSetsItsScaleWhateverTheCurrentOne() {
        launch(0.7f)
        click(R.id.card125)
        assertEquals(1.25f, written(), 1e-5f)
    }

    @Test
    fun typedPercentageIsWrittenAndAnEmptyFieldGetsTheCurrentOneBack() {
        launch()
        field().setText("250")
        click(R.id.editTextConfirmButton)
        assertEquals(2.5f, written(), 1e-5f)

        // After an empty confirm the setting stays 2.5, but the field shows 100, the launch scale,
        // not the value just written.
        field().setText("")
        click(R.id.editTextConfirmButton)
        assertEquals(2.5f, written(), 1e-5f)
        assertEquals("100", field().text.toString())
    }

    @Test
    fun resetMenuItemWritesOneAndShowsTheToast() {
        launch(1.5f)
        shadowOf(activity).clickMenuItem(R.id.main_menu_reset)
        assertEquals(1f, written(), 1e-5f)
        assertEquals(activity.getString(R.string.reset_font_success_toast), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun resetWithoutPermissionWritesNothingAndAsksForIt() {
        launch(1.5f)
        setPermission(AppOpsManager.MODE_ERRORED)
        shadowOf(activity).clickMenuItem(R.id.main_menu_reset)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(-1f, written(), 0f)
        assertNull(ShadowToast.getTextOfLatestToast())
        assertEquals(activity.getString(R.string.permission_request_dialog_message_first_time), dialogMessage())
    }

    @Test
    fun permissionRoundTripAsksAgainUntilItIsGranted() {
        launch()
        setPermission(AppOpsManager.MODE_ERRORED)
        click(R.id.card200)
        assertEquals(-1f, written(), 0f)
        assertEquals(activity.getString(R.string.permission_request_dialog_message_first_time), dialogMessage())

        clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        // The positive button starts the write-settings page for this package with request code
        // 100, and its result comes back through MainActivity.onActivityResult.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, started.intent.action)
        assertEquals(Uri.parse("package:com.dallanor.anyfontsize"), started.intent.data)
        assertEquals(100, started.requestCode)

        comeBackFrom(started.intent)
        // On return without permission the dialog appears again, now with the not-first-time
        // message.
        assertEquals(activity.getString(R.string.permission_request_dialog_message_not_first_time), dialogMessage())
        val secondDialog = dialog()!!
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(secondDialog.isShowing)

        click(R.id.card200)
        clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        // Granted while the settings page is open, so the check on return finds the permission and
        // shows no dialog.
        setPermission(AppOpsManager.MODE_ALLOWED)
        comeBackFrom(shadowOf(activity).nextStartedActivityForResult.intent)
        assertNull(dialog())
    }
}
