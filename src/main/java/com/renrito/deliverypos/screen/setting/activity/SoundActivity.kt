/*
 * Shows the notification and alert-sound settings, stores the user's choices in preferences and
 * plays a preview of the chosen sound. The notification switch writes its flag and then asks
 * SoundPresenter to turn push on or off, passing the stored FCM token and device id. The radio
 * group stores the raw resource id of the chosen sound. Button taps play a preview through one
 * MediaPlayer field that is released on destroy. Back press asks for confirmation before the
 * presenter calls closeApp to end the process.
 */
package com.renrito.deliverypos.screen.setting.activity

import android.app.AlertDialog
import android.media.MediaPlayer

import com.renrito.deliverypos.R
import com.renrito.deliverypos.screen.base.BaseContractActivity
import com.renrito.deliverypos.screen.setting.presenter.SoundContract
import com.renrito.deliverypos.screen.setting.presenter.SoundPresenter
import com.renrito.deliverypos.util.ErrorUtil
import com.renrito.deliverypos.util.PreferencesUtil

import kotlinx.android.synthetic.main.act_sound.*
import kotlin.system.exitProcess

class SoundActivity : BaseContractActivity<SoundContract.Presenter>(), SoundContract.View {


    /**
     * Holds the current preview player, or null before the first preview; playSound releases the
     * old one before creating the next.
     */
    private var mPlayer: MediaPlayer? = null

    override fun onDestroy() {
        mPlayer?.release()
        super.onDestroy()
    }

    override fun getLayoutRes(): Int {
        return R.layout.act_sound
    }

    override fun initData() {}

    override fun initView() {

        // Created here, so mPresenter is set before any listener below can call requestPush or
        // requestKillApp.
        mPresenter = SoundPresenter().apply { setView(this@SoundActivity) }

        // The saved state is set before the listener is attached, so restoring it does not send a
        // push request.
        tvNotifySetting?.isChecked = PreferencesUtil.getPreferencesBoolean(this, "SETTING_NOTIFICATION")
        tvNotifySetting?.setOnCheckedChangeListener { _, isChecked ->
            PreferencesUtil.setPreferencesBoolean(this, "SETTING_NOTIFICATION", isChecked)

            val token = PreferencesUtil.getPreferencesString(this, "FCM_TOKEN")
            val deviceId = PreferencesUtil.getPreferencesString(this, "DEVICE_ID")
            mPresenter.requestPush(isChecked, token, deviceId)

        }

        // The preference holds a raw resource id, not an index; a value matching none of the three
        // sounds leaves no button checked.
        when (PreferencesUtil.getPreferencesInt(this, "DEVICE_SOUND")) {
            R.raw.sound1 -> {
                rgSelectSound.check(R.id.rbSound1)
            }
            R.raw.sound2 -> {
                rgSelectSound.check(R.id.rbSound2)
            }
            R.raw.sound3 -> {
                rgSelectSound.check(R.id.rbSound3)
            }
        }

        // This is attached after the initial check, so restoring the selection does not write the
        // preference again.
        rgSelectSound?.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rbSound1 -> {
                    PreferencesUtil.setPreferencesInt(this, "DEVICE_SOUND", R.raw.sound1)
                }
                R.id.rbSound2 -> {
                    PreferencesUtil.setPreferencesInt(this, "DEVICE_SOUND", R.raw.sound2)
                }
                R.id.rbSound3 -> {
                    PreferencesUtil.setPreferencesInt(this, "DEVICE_SOUND", R.raw.sound3)
                }
            }
        }

        // Click listeners play the preview on every tap, including a tap on the button already
        // checked, which fires no checked-change event.
        rbSound1?.setOnClickListener {
            playSound(R.raw.sound1)
        }
        rbSound2?.setOnClickListener {
            playSound(R.raw.sound2)
        }
        rbSound3?.setOnClickListener {
            playSound(R.raw.sound3)
        }

        ivBack?.setOnClickListener {
            finish()
        }
    }

    /**
     * finishAffinity closes every activity in the task, pending finalizers run, and the process
     * then exits with status 0.
     */
    override fun closeApp() {
        finishAffinity()
        System.runFinalization()
        exitProcess(0)
    }

    override fun showLoading(isOn: Boolean) {}

    override fun loadErrorMessage(message: String?) {
        ErrorUtil.showErrorMessage(this, message) {}
    }

    /**
     * Back does not just leave this screen; it offers to close the whole app, and the dialog
     * ignores outside touches and the back key. ivBack is the way to return instead.
     */
    override fun onBackPressed() {
        AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.app_close_title)
                .setMessage(getString(R.string.app_close_message))
                .setPositiveButton(R.string.app_close) { dialog, _ ->
                    dialog.dismiss()
                    mPresenter.requestKillApp()
                }
                .setNegativeButton(R.string.cancel) { dialog, _ ->
                    dialog.cancel()
                }
                .show()
                .setCanceledOnTouchOutside(false)
    }


    /**
     * For example, tapping sound2 while sound1 plays stops, resets and releases the sound1 player,
     * then creates and starts one for sound2. If MediaPlayer.create returns null, the safe call
     * skips start.
     */
    private fun playSound(res: Int) {
        if (mPlayer != null && mPlayer?.isPlaying == true) {
            mPlayer?.stop()
            mPlayer?.reset()
        }
        mPlayer?.release()

        mPlayer = MediaPlayer.create(this, res)
        mPlayer?.start()
    }
}
