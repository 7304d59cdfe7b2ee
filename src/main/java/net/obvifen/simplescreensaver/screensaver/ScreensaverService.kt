/*
 * Shows a screensaver with a clock, the battery level and the next alarm, styled from the default
 * shared preferences. onCreate builds the three source flows from those preferences, and
 * createContentView inflates the layout binding. onScreensaverStart then sets the date formats,
 * colour and font, collects the combined state flow, and starts moving the container unless a
 * fixed position is set. Each collected state updates the clock text and shows or hides the
 * battery and alarm groups, depending on whether their value is null.
 */
package net.obvifen.simplescreensaver.screensaver

import app.alarm.NextAlarmFlow
import android.app.AlarmManager
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.preference.PreferenceManager
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.res.ResourcesCompat
import app.battery.BatteryLevelFlow
import app.clock.TimeTickFlow
import databinding.ScreensaverBinding
import extensions.setVisible
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import model.ScreensaverState
import net.obvifen.simplescreensaver.R

class ScreensaverService : BaseScreensaverService() {
    @Inject
    lateinit var observeTime: TimeTickFlow
    @Inject
    lateinit var observeBattery: BatteryLevelFlow
    @Inject
    lateinit var observeAlarms: NextAlarmFlow
    @Inject
    lateinit var sharedPreferences: SharedPreferences

    private lateinit var clockDateFormat: DateFormat
    private lateinit var alarmDateFormat: DateFormat
    private lateinit var binding: ScreensaverBinding
    /**
     * Built lazily so that createStates reads the source fields only after onCreate has assigned
     * them; the first access happens in startObserving.
     */
    private val states: Flow<ScreensaverState> by lazy {
        createStates()
    }

    override fun onCreate() {
        super.onCreate()
        // No injection framework: the fields are filled here, from the store PreferencesActivity writes
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        observeTime = TimeTickFlow()
        observeBattery = BatteryLevelFlow(this, sharedPreferences)
        observeAlarms = NextAlarmFlow(getSystemService(ALARM_SERVICE) as AlarmManager, sharedPreferences)
    }

    /**
     * Date formats, colour and font all write to binding, so createContentView must have run
     * first; the formats must also exist before the first collected state reaches updateClock.
     */
    override fun onScreensaverStart() {
        initDateFormats()
        applyTextColor(color)
        applyFont(fontName)
        startObserving()
        if (!isFixedPosition) {
            startMoving(binding.container)
        }
    }

    override fun createContentView(inflater: LayoutInflater): View {
        super.createContentView(inflater)
        binding = ScreensaverBinding.inflate(
            LayoutInflater.from(applicationContext)
        )
        return binding.root
    }

    private fun startObserving() {
        // A failure in any source flow is passed to ErrorLogger and ends the stream; catch sees
        // only upstream errors, not exceptions thrown inside collect.
        serviceScope().launch {
            states
                .catch {
                    ErrorLogger.log(it)
                }
                .collect { sample ->
                    updateClock(sample.clock)
                    onBatteryChanged(sample.battery)
                    onAlarmChanged(sample.alarm)
                }
        }
    }

    /**
     * A null alarm hides the whole alarm group rather than showing empty text.
     */
    private fun onAlarmChanged(alarm: Date?) {
        if (alarm == null) {
            hideAlarm()
        } else {
            showAlarm(alarm)
        }
    }

    private fun showAlarm(alarm: Date) {
        binding.groupAlarm.setVisible(true)
        binding.alarmText.text = alarmDateFormat.format(alarm)
    }

    private fun hideAlarm() {
        binding.groupAlarm.setVisible(false)
    }

    /**
     * A null level hides the battery group; otherwise the group is made visible and filled in.
     */
    private fun onBatteryChanged(battery: Int?) {
        if (battery == null) {
            hideBattery()
        } else {
            showBattery(battery)
        }
    }

    private fun showBattery(batteryLevel: Int) {
        binding.groupBattery.setVisible(true)
        binding.batteryText.text = String.format(getString(R.string.battery_percentage), batteryLevel)
        // Example: 50 gives the 60 icon, 95 gives the full icon, and 25 or any value above 100
        // gives the alert icon.
        binding.batteryIcon.setImageResource(when (batteryLevel) {
            in 30..90 -> R.drawable.ic_baseline_battery_60_24
            in 90..100 -> R.drawable.ic_baseline_battery_full_24
            else -> R.drawable.ic_baseline_battery_alert_24
        })
        binding.batteryIcon.invalidate()
    }

    private fun hideBattery() {
        binding.groupBattery.setVisible(false)
    }

    private fun updateClock(clockDate: Date) {
        binding.timeView.text = clockDateFormat.format(clockDate)
    }

    // Clock, battery and alarm updates merged into a single state stream
    private fun createStates(): Flow<ScreensaverState> {
        // combine emits nothing until all three flows have produced a value; after that, each new
        // value from any flow yields a new state paired with the latest values of the other two.
        return combine(
            observeTime.observeTicks(),
            observeBattery.observeBatteryLevel(),
            observeAlarms.observeNextAlarm(),
            transform = ::ScreensaverState
        )
    }

    private fun initDateFormats() {
        // The clock pattern comes from the resource picked by timeFormatResId; the alarm uses the
        // locale's short time style.
        clockDateFormat = SimpleDateFormat(getString(timeFormatResId), Locale.getDefault())
        alarmDateFormat = DateFormat.getTimeInstance(DateFormat.SHORT)
    }

    private val timeFormatResId: Int
        get() {
            val is24HoursFormat = android.text.format.DateFormat.is24HourFormat(applicationContext)
            val paddedHours = sharedPreferences.getBoolean("padded_hours", true)
            // Example: with the system in 12-hour mode and padded_hours never set, the preference
            // defaults to true, so time_format_12h_padded is chosen.
            return when {
                is24HoursFormat && paddedHours -> R.string.time_format_24h_padded
                !is24HoursFormat && paddedHours -> R.string.time_format_12h_padded
                is24HoursFormat && !paddedHours -> R.string.time_format_24h
                else -> R.string.time_format_12h
            }
        }

    private val isFixedPosition: Boolean
        get() = sharedPreferences.getBoolean("fixed", false)

    private fun applyFont(name: String) {
        val typeFace: Typeface?
        val textSize: Float
        val labelTextSize: Float
        val style: Int
        // Only "digital" selects the bundled font with normal style; any other name, including the
        // "default" fallback, gets bold monospace.
        if (name == "digital") {
            typeFace = ResourcesCompat.getFont(this, R.font.digital)
            textSize = resources.getDimension(R.dimen.clock_text_size_digital)
            labelTextSize = resources.getDimension(R.dimen.label_text_size_digital)
            style = Typeface.NORMAL
        } else {
            typeFace = Typeface.MONOSPACE
            textSize = resources.getDimension(R.dimen.clock_text_size_monospace)
            labelTextSize = resources.getDimension(R.dimen.label_text_size_monospace)
            style = Typeface.BOLD
        }
        // If getFont returns null, no typeface or size is changed, so the layout's own values stay
        // in place.
        typeFace?.let {
            binding.timeView.setTypeface(it, style)
            // getDimension already returns pixels, so PX units keep the size from being scaled a
            // second time.
            binding.timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            binding.alarmText.typeface = it
            binding.alarmText.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize)
            binding.batteryText.typeface = it
            binding.batteryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize)
        }
    }

    private val fontName: String
        get() = sharedPreferences.getString("font", "default") ?: "default"

    private fun applyTextColor(color: Int) {
        binding.timeView.setTextColor(color)
        // The icons are tinted with the same colour as the text so that all elements match.
        binding.batteryIcon.imageTintList = ColorStateList.valueOf(color)
        binding.batteryText.setTextColor(color)
        binding.alarmIcon.imageTintList = ColorStateList.valueOf(color)
        binding.alarmText.setTextColor(color)
    }

    /**
     * Falls back to white when no colour has been stored.
     */
    private val color: Int
        get() = sharedPreferences.getInt("color", Color.WHITE)
}
