/*
 * Reads the system font scale from the activity's configuration, shows it as a whole percentage in
 * an edit field, and writes new scales to the system FONT_SCALE setting. Step cards, preset cards,
 * the confirm button and reset all go through updateFontScaleTo. That method clamps the value,
 * checks the write-settings permission, and then either writes and refreshes the field or opens
 * the permission dialog. Construction does all the wiring, so the fragment's view must exist
 * before the presenter is created.
 */
package com.dallanor.anyfontsize

import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

class MainActivityPresenter(private val activity: FragmentActivity) {
    private val fragment: Fragment

    /**
     * The fragment with id fragment must already be attached with its view inflated; if either is
     * null, a !! below throws during construction.
     */
    init {
        fragment = activity.supportFragmentManager
                .findFragmentById(R.id.fragment)!!
        // Fills the edit field with the current percentage before its confirm button is wired, so
        // the first value shown is the live scale.
        updateWholeView()
        val confirmButton: Button = fragment.view!!.findViewById(R.id.editTextConfirmButton)
        val directSetEditText: EditText = fragment.view!!.findViewById(R.id.directSetEditText)
        setupEditTextConfirmButton(confirmButton, directSetEditText)
        setOnClickListeners()
    }

    /**
     * Step cards add to or subtract from the scale read at click time, while preset cards set an
     * absolute value. With a scale of 1.0, plus-5 asks for 1.05. Minus-100 from 0.5 asks for -0.5,
     * which updateFontScaleTo raises to 0.01.
     */
    private fun setOnClickListeners() {
        fragment.view!!
                .findViewById<CardView>(R.id.cardPlus1)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        updateFontScaleTo(fontScale + 0.01f)
                    }
                })
        fragment.view!!
                .findViewById<CardView>(R.id.cardPlus5)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        updateFontScaleTo(fontScale + 0.05f)
                    }
                })
        fragment.view!!
                .findViewById<CardView>(R.id.cardPlus10)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        updateFontScaleTo(fontScale + 0.1f)
                    }
                })
        fragment.view!!
                .findViewById<CardView>(R.id.cardPlus50)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        updateFontScaleTo(fontScale + 0.5f)
                    }
                })
        fragment.view!!
                .findViewById<CardView>(R.id.cardPlus100)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        updateFontScaleTo(fontScale + 1f)
                    }
                })
        fragment.view!!
                .findViewById<CardView>(R.id.cardMinus1)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        updateFontScaleTo(fontScale - 0.01f)
                    }
                })
        fragment.view!!
                .findViewById<CardView>(R.id.cardMinus5)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        updateFontScaleTo(fontScale - 0.05f)
                    }
                })
        fragment.view!!
                .findViewById<CardView>(R.id.cardMinus10)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        updateFontScaleTo(fontScale - 0.1f)
                    }
                })
        fragment.view!!
                .findViewById<CardView>(R.id.cardMinus50)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        updateFontScaleTo(fontScale - 0.5f)
                    }
                })
        fragment.view!!
                .findViewById<CardView>(R.id.cardMinus100)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        updateFontScaleTo(fontScale - 1f)
                    }
                })
        fragment.view!!
                .findViewById<CardView>(R.id.card80)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        updateFontScaleTo(0.8f)
                    }
                })
        fragment.view!!
                .findViewById<CardView>(R.id.card85)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        updateFontScaleTo(0.85f)
                    }
                })
        fragment.view!!
                .findViewById<CardView>(R.id.card90)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        updateFontScaleTo(0.9f)
                    }
                })
        fragment.view!!
                .findViewById<CardView>(R.id.card95)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        updateFontScaleTo(0.95f)
                    }
                })
        fragment.view!!
                .findViewById<CardView>(R.id.card100)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        updateFontScaleTo(1.0f)
                    }
                })
        fragment.view!!
                .findViewById<CardView>(R.id.card110)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        updateFontScaleTo(1.1f)
                    }
                })
        fragment.view!!
                .findViewById<CardView>(R.id.card125)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        updateFontScaleTo(1.25f)
                    }
                })
        fragment.view!!
                .findViewById<CardView>(R.id.card150)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        updateFontScaleTo(1.5f)
                    }
                })
        fragment.view!!
                .findViewById<CardView>(R.id.card200)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        updateFontScaleTo(2.0f)
                    }
                })
        fragment.view!!
                .findViewById<CardView>(R.id.card500)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        updateFontScaleTo(5.0f)
                    }
                })
    }


    /**
     * Asks the platform whether this app may modify system settings; the only write in this class
     * is guarded by this check.
     */
    fun hasWriteSettingPermission() = Settings.System.canWrite(activity)

    /**
     * isTheFirstTime only selects the dialog's message. It is true on every path in this class
     * that finds the permission missing, and false from the fragment's check after returning from
     * the settings screen.
     */
    fun requestPermission(isTheFirstTime: Boolean) {
        RequestPermissionDialogFragment.newInstance(isTheFirstTime)
                .show(activity.supportFragmentManager, PERMISSION_REQUEST_DIALOG_TAG)
    }

    /**
     * Called after construction and after each successful write; it rewrites only the edit field.
     */
    private fun updateWholeView() {
        updateDirectSetEditTextView()
    }

    private fun updateDirectSetEditTextView() {
        val directSetEditText: EditText = fragment.view!!
                .findViewById(R.id.directSetEditText)
        // Shows the scale as a truncated whole percentage, so 1.25 becomes "125" and the user
        // edits integers rather than floats.
        directSetEditText.setText("${fontScale.toPercentageInt()}")
    }

    /**
     * Confirm reads the typed percentage only when the permission is held; otherwise it opens the
     * dialog and leaves the text untouched.
     */
    private fun setupEditTextConfirmButton(button: Button, editText: EditText) {
        button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (hasWriteSettingPermission()) {
                    // 如果有權限，得到正在 EditText 上輸入好的數字，並將輸入框數字還原回真實百分比數字
                    try {
                        // "150" parses to 150 and becomes 1.5. Blank, non-numeric or
                        // out-of-Int-range text throws NumberFormatException and is replaced by
                        // the current percentage. A typed 0 or negative number passes here and is
                        // clamped to 0.01 downstream.
                        val scaleInput = editText.text.toString().toInt()
                                .percentageToRealFloat()
                        updateFontScaleTo(scaleInput)
                    } catch (e: NumberFormatException) {
                        // 因為沒輸入正確資訊（例如是空字串）所以還原回內目前的字體大小
                        editText.setText("${fontScale.toPercentageInt()}")
                    }

                } else {
                    requestPermission(true)
                }
            }
        })
    }

    /**
     * Read from the activity's configuration on each access rather than cached, so step buttons
     * add to whatever scale that configuration holds at click time.
     */
    private val fontScale: Float get() = activity.resources.configuration.fontScale

    /**
     * Values below 0.01, including zero and negatives, are raised to 0.01, so this path never
     * writes a non-positive scale. There is no upper bound, so 5.0 or larger typed values pass
     * through.
     */
    private fun updateFontScaleTo(scale: Float) {
        // 避免系統出錯
        val legalScale = if (scale < 0.01f) 0.01f else scale

        
        if (hasWriteSettingPermission()) {
            // Writes the global FONT_SCALE setting through the base context's content resolver,
            // then refreshes the field from the configuration.
            Settings.System.putFloat(activity.baseContext.contentResolver,
                    Settings.System.FONT_SCALE,
                    legalScale
            )
            updateWholeView()
        } else {
            requestPermission(true)
        }
    }

    /**
     * Delegates to updateFontScaleTo(1.0), so without permission a reset just opens the dialog.
     */
    fun resetFontScale() {
        updateFontScaleTo(1.0f)

        // Checked again after the update, so the toast appears only when the write branch above
        // ran.
        if (hasWriteSettingPermission()) {
            // 有權限才會顯示重置成功的 toast
            Toast.makeText(activity, R.string.reset_font_success_toast, Toast.LENGTH_SHORT).show()
        }
    }
}

/**
 * Request code shared by the dialog's startActivityForResult and the fragment's onActivityResult
 * check.
 */
const val REQUEST_CODE_PERMISSIONS = 100
