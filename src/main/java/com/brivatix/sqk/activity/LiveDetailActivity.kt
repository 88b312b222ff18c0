/*
 * Shows statistics for one live broadcast passed in as a LiveInfo extra: the header fields come
 * from that object, and a live-detail request is sent for its vid. updateUi takes a LiveDataModel
 * and fills four parts in turn: a device pie chart with its own text legend, a ranked list of
 * region rows, three counters, and a watcher-count line chart. The charts come from
 * MPAndroidChart. Views are bound through Kotlin synthetic properties, so setContentView must run
 * before any view is touched.
 */
package com.brivatix.sqk.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.brivatix.sqk.R
import com.brivatix.sqk.common.FastToast
import com.brivatix.sqk.model.LiveDataModel
import com.brivatix.sqk.network.MyObserver
import com.brivatix.sqk.network.RetrofitManager
import com.brivatix.sqk.network.bean.LiveDetailsInfo
import com.brivatix.sqk.network.bean.LiveInfo
import com.brivatix.sqk.network.bean.base.BaseResponse
import com.brivatix.sqk.network.builder.LiveParamsBuilder
import com.brivatix.sqk.utils.Utils
import com.brivatix.sqk.view.MyMarkerView
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter

import kotlinx.android.synthetic.main.activity_live_detail.*

import org.jetbrains.anko.dip
import org.jetbrains.anko.find

@Deprecated("")
class LiveDetailActivity : BaseActivity() {
    companion object {
        val TAG: String = "LiveDetailActivity"
        val KEY_LIVE_MODEL = "KEY_LIVE_MODEL"

        /**
         * LiveInfo must be Serializable, because onCreate reads the extra back with
         * getSerializableExtra under the same key.
         */
        fun startActivity(context: Context, liveInfo: LiveInfo) {
            val liveDetailIntent = Intent(context, LiveDetailActivity::class.java)
            liveDetailIntent.putExtra(KEY_LIVE_MODEL, liveInfo)
            context.startActivity(liveDetailIntent)
        }
    }

    private var mLiveInfo: LiveInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the extra is missing the cast gives null and the activity finishes before
        // setContentView, so initView never runs against an unset layout.
        mLiveInfo = intent.getSerializableExtra(KEY_LIVE_MODEL) as LiveInfo?
        if (mLiveInfo == null) {
            finish()
        } else {
            setContentView(R.layout.activity_live_detail)
            this.toolbar?.leftImageView?.setOnClickListener { finish() }
            initView()
            // The vid may be null here; it is handed to LiveParamsBuilder as is.
            getLiveData(mLiveInfo?.vid)
        }
    }

    private fun initView() {
        user_name.text = mLiveInfo?.title
        tvTime.text = mLiveInfo?.startTime
        mLiveInfo?.cover?.let {
            sdvThumb.setImageURI(Uri.parse(it))
        }

        // The counters start as "0" so the labels are filled before any data arrives;
        // Html.fromHtml lets the format strings carry markup.
        tvConcurrence.text = Html.fromHtml(getString(R.string.format_people_count, "0"))
        tvLiveWatchCount.text = Html.fromHtml(getString(R.string.format_watch_count, "0"))
        tvPlaybackWatchCount.text = Html.fromHtml(getString(R.string.format_watch_count, "0"))
    }

    override fun onCheckLogin(): Boolean {
        return true
    }

    private fun getLiveData(vid: String?) {
        // mLoading goes to MyObserver; on failure the stack trace is printed and a fixed
        // server-error toast is shown.
        RetrofitManager.getLiveDetail(applicationContext, LiveParamsBuilder(applicationContext).putVid(vid).build()).subscribe(object : MyObserver<BaseResponse<LiveDetailsInfo>>(mLoading) {
            override fun onSuccess(baseResponse: BaseResponse<LiveDetailsInfo>) {
            }

            override fun onFail(e: Throwable) {
                e.printStackTrace()
                FastToast.show(applicationContext, "服务器异常，请稍后重试。")
            }

        })
    }

    /**
     * Each chart updater returns early on a null or empty list, so a missing section does not stop
     * the counters or the other charts from filling.
     */
    private fun updateUi(liveDataModel: LiveDataModel) {
        updateLiveWatcherDevicePieChart(liveDataModel)
        updateWatcherRegionsDataUI(liveDataModel)
        updateWatcherDataUI(liveDataModel)
        updateWatcherCountLineChart(liveDataModel)
    }

    private fun updateWatcherCountLineChart(liveDataModel: LiveDataModel) {
        // With no summary samples the chart keeps its default setup and gets no data.
        if (liveDataModel.summary == null || liveDataModel.summary.size == 0) {
            return
        }
        lineChartWatcherCount.setDrawGridBackground(false)
        lineChartWatcherCount.getDescription().setEnabled(false)
        // enable touch gestures
        lineChartWatcherCount.setTouchEnabled(true)
        // enable scaling and dragging
        lineChartWatcherCount.setDragEnabled(true);
        lineChartWatcherCount.setScaleEnabled(true);
        lineChartWatcherCount.setPinchZoom(true)


        lineChartWatcherCount.getXAxis().setAvoidFirstLastClipping(true);
        if (liveDataModel.summary.size > 0) {
            // The hidden x axis starts at the parsed time of the first sample, which is the
            // smallest x only if summary is ordered by stattime.
            lineChartWatcherCount.getXAxis().setAxisMinimum(Utils.date2TimeStamp(liveDataModel.summary[0].stattime, "yyyy-MM-dd HH:mm:ss"));
        } else {
            lineChartWatcherCount.getXAxis().setAxisMinimum(0f);
        }
        lineChartWatcherCount.getXAxis().setEnabled(false)
        lineChartWatcherCount.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM)

        // configure left axis
        lineChartWatcherCount.getAxisLeft().setInverted(false)
        // Anchoring the y axis at 0 keeps the watcher line on a zero baseline rather than a range
        // scaled to the data.
        lineChartWatcherCount.getAxisLeft().setAxisMinimum(0f)
        lineChartWatcherCount.getAxisLeft().setInverted(false)
        lineChartWatcherCount.getAxisRight().setEnabled(false)


        // The marker is tied to this chart so it can draw the value of a tapped point.
        val markerView = MyMarkerView(this, R.layout.view_marker)
        markerView.setChartView(lineChartWatcherCount)

        lineChartWatcherCount.marker = markerView

        val values = java.util.ArrayList<Entry>()
        liveDataModel.summary.forEach { entity ->
            val entry = Entry()
            // Each sample becomes one point: x is stattime parsed with the same pattern as the
            // axis minimum, and y is watch_number.
            entry.x = Utils.date2TimeStamp(entity.stattime, "yyyy-MM-dd HH:mm:ss").toFloat()
            entry.y = entity.watch_number.toFloat()
            values.add(entry)
        }

        val lineDataSet: LineDataSet
        lineDataSet = LineDataSet(values, "")
        // A null label keeps a placeholder name out of any legend entry.
        lineDataSet.label = null
        lineDataSet.lineWidth = 1.5f
        lineDataSet.circleRadius = 4f

        // create a data object with the datasets
        val data = LineData(lineDataSet)

        // set data
        lineChartWatcherCount.data = data
        lineChartWatcherCount.invalidate()
    }

    private fun updateWatcherDataUI(liveDataModel: LiveDataModel) {
        tvConcurrence.text = Html.fromHtml(getString(R.string.format_people_count, liveDataModel.max))
        // Live and playback counts both come from the watchs object, using the same format string.
        tvLiveWatchCount.text = Html.fromHtml(getString(R.string.format_watch_count, liveDataModel.watchs.watch_number))
        tvPlaybackWatchCount.text = Html.fromHtml(getString(R.string.format_watch_count, liveDataModel.watchs.vodwatch_number))
    }

    private fun updateWatcherRegionsDataUI(liveDataModel: LiveDataModel) {
        if (liveDataModel.regions == null || liveDataModel.regions.size == 0) {
            return
        }

        // The busiest region sets every bar's maximum, so its bar is full and the others scale to
        // it. For example, counts 50 and 20 give bars at 50/50 and 20/50.
        val topRegion = liveDataModel.regions.maxBy { it.watch_usernum.toInt() }
        liveDataModel.regions?.let { regions ->
            regions.sortByDescending { region -> region.watch_usernum.toInt() }
            regions?.forEach { region ->
                val row = layoutInflater.inflate(R.layout.layout_live_progress, llLocationRank, false) as RelativeLayout
                row.find<TextView>(R.id.tvRegions).text = region.region
                row.find<TextView>(R.id.tvPromptWatcherCount).text = getString(R.string.watch_count_format, region.watch_usernum)
                row.find<ProgressBar>(R.id.progressbar).max = topRegion?.watch_usernum?.toInt() ?: 0
                row.find<ProgressBar>(R.id.progressbar).progress = region.watch_usernum.toInt()
                val layoutParams = row.layoutParams as LinearLayout.LayoutParams
                layoutParams.bottomMargin = dip(10)
                row.layoutParams = layoutParams
                // Nothing removes earlier rows, so each call appends another full set to
                // llLocationRank.
                llLocationRank.addView(row)
            }
        }
    }

    private fun updateLiveWatcherDevicePieChart(liveDataModel: LiveDataModel) {
        if (liveDataModel.terminals == null || liveDataModel.terminals.size == 0) {
            return
        }
        val chart = pieChartLiveWatchDevice
        chart.setUsePercentValues(true)
        chart.setTouchEnabled(true)
        chart.setHoleColor(Color.WHITE)
        chart.description.isEnabled = false
        chart.setCenterText("")
        chart.setExtraOffsets(5f, 10f, 5f, 5f)

        chart.dragDecelerationFrictionCoef = 0.95f

        chart.isDrawHoleEnabled = true
        chart.setHoleColor(Color.WHITE)

        chart.setTransparentCircleColor(Color.WHITE)
        chart.setTransparentCircleAlpha(110)

        chart.holeRadius = 58f
        chart.transparentCircleRadius = 60f

        chart.setDrawCenterText(true)

        chart.rotationAngle = 0f
        // enable rotation of the chart by touch
        chart.isRotationEnabled = true
        chart.isHighlightPerTapEnabled = true

        // Each slice value is that terminal's share of the total. For example, counts 30 and 10
        // give 0.75 and 0.25. If every count is zero, the float division yields NaN.
        val totalPerson = liveDataModel.terminals.sumBy { it.watch_usernum.toInt() }
        val entries = java.util.ArrayList<PieEntry>()
        val colorList = java.util.ArrayList<Int>()
        // Four colours are given; MPAndroidChart reuses them cyclically when there are more
        // slices.
        colorList.add(chart.resources.getColor(R.color.percent_point_1))
        colorList.add(chart.resources.getColor(R.color.percent_point_2))
        colorList.add(chart.resources.getColor(R.color.percent_point_3))
        colorList.add(chart.resources.getColor(R.color.percent_point_4))
        var index = 0
        liveDataModel.terminals.forEach { terminal ->
            val percent = terminal.watch_usernum.toFloat() / totalPerson
            entries.add(PieEntry(percent, terminal.terminal_type, terminal))
            // prompt
            val tv = layoutInflater.inflate(R.layout.layout_detail_percent_prompt_text_view, llLivePercent, false) as TextView
            // index is pre-incremented, so the first terminal uses shape_point_1, matching the
            // first colour. If no drawable has that name, getIdentifier returns 0 and getDrawable
            // throws.
            val colorIndexResId = chart.resources.getIdentifier("shape_point_${++index}", "drawable", "com.brivatix.sqk")
            val drawable = chart.resources.getDrawable(colorIndexResId)
            // setCompoundDrawables draws with the drawable's own bounds, so they are set
            // explicitly to 9dp.
            drawable.setBounds(Rect(0, 0, chart.dip(9), chart.dip(9)))
            tv.setCompoundDrawables(drawable, null, null, null)
            tv.text = "${terminal.terminal_type}${Utils.formatNumberPercent(percent)}"
            llLivePercent.addView(tv)
        }

        val dataSet = PieDataSet(entries, "Test")
        dataSet.setColors(colorList)
        // These settings draw the slice values outside the ring, with connector lines.
        dataSet.valueLinePart1OffsetPercentage = 80f
        dataSet.valueLinePart1Length = 0.2f
        dataSet.valueLinePart2Length = 0.4f
        dataSet.yValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE


        val data = PieData(dataSet)
        // Because the chart uses percent values, each fraction is shown as its share of the sum.
        // For example, 0.75 of a total of 1.0 renders as 75 %.
        data.setValueFormatter(PercentFormatter())
        data.setValueTextSize(11f)
        data.setValueTextColor(Color.BLACK)
        chart.setData(data);


        val legend = chart.legend
        legend.verticalAlignment = Legend.LegendVerticalAlignment.TOP
        legend.horizontalAlignment = Legend.LegendHorizontalAlignment.RIGHT
        legend.orientation = Legend.LegendOrientation.VERTICAL
        legend.setDrawInside(false)
        // The built-in legend is turned off; the text views added to llLivePercent serve as the
        // legend instead.
        legend.isEnabled = false

        // Clearing highlights means no slice starts selected after the data is replaced.
        chart.highlightValues(null)

        chart.invalidate()
    }
}
