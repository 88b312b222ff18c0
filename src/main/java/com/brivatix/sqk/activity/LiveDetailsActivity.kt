package com.brivatix.sqk.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.brivatix.sqk.R
import com.brivatix.sqk.adapter.RegionsLiveListAdapter
import com.brivatix.sqk.common.FastToast
import com.brivatix.sqk.common.Logger
import com.brivatix.sqk.common.event.DeleteLiveEvent
import com.brivatix.sqk.common.event.UpdateLiveEvent
import com.brivatix.sqk.guide.GuideHelper
import com.brivatix.sqk.network.MyObserver
import com.brivatix.sqk.network.RetrofitManager
import com.brivatix.sqk.network.WebRetrofitManager
import com.brivatix.sqk.network.bean.LiveDetailsInfo
import com.brivatix.sqk.network.bean.LiveInfo
import com.brivatix.sqk.network.bean.RealTimeWatchInfo
import com.brivatix.sqk.network.bean.RegionInfo
import com.brivatix.sqk.network.bean.TerminalInfo
import com.brivatix.sqk.network.bean.base.BaseResponse
import com.brivatix.sqk.network.bean.enums.ResponseStatus
import com.brivatix.sqk.network.builder.LiveParamsBuilder
import com.brivatix.sqk.uilibrary.view.BasicDialog
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.IFillFormatter
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet

import kotlinx.android.synthetic.main.activity_live_details.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LiveDetailsActivity : BaseActivity() {
    companion object {
        private const val EXTRA_LIVE_INFO = "EXTRA_LIVE_INFO"
        @JvmStatic
        fun startActivity(context: Context?, liveInfo: LiveInfo) {
            context?.startActivity(Intent(context, LiveDetailsActivity::class.java).putExtra(EXTRA_LIVE_INFO, liveInfo))
        }
    }

    private var mLiveInfo: LiveInfo? = null
    private val adapter = RegionsLiveListAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_details)

        ib_close?.setOnClickListener { finish() }
        setNavigationBarColor(Color.parseColor("#242A37"))

        // The cast yields null when the extra is missing or of another type; every later use reads
        // mLiveInfo through safe calls.
        mLiveInfo = intent.getSerializableExtra(EXTRA_LIVE_INFO) as? LiveInfo

        ib_edit?.setOnClickListener { EditLiveActivity.startActivity(this, mLiveInfo?.vid) }
        ib_delete?.setOnClickListener {
            BasicDialog.Builder(this)
                    .setTitle("确定删除直播？")
                    .setRightButton { _, _ ->
                        deleteLive()
                    }
                    .create()
                    .show()
        }

        // initView fills the header from the passed LiveInfo before the request, so title, time
        // and cover show while details load.
        initView()
        getLiveDetails()

        GuideHelper.showEditLiveInfoGuide(this, ib_edit, view_guide_point)
    }

    /**
     * Returning true asks the base activity to require a logged-in user for this screen.
     */
    override fun onCheckLogin(): Boolean {
        return true
    }

    private fun initView() {
        regions_recycler_view?.adapter = adapter
        regions_recycler_view?.layoutManager = LinearLayoutManager(applicationContext)
        Glide.with(this).load(mLiveInfo?.cover)
                .placeholder(R.drawable.setup_img_cover)
                .error(R.drawable.setup_img_cover)
                .centerCrop()
                .into(iv_cover)
        tv_live_title.text = mLiveInfo?.title
        tv_live_time.text = mLiveInfo?.startTime
    }

    /**
     * Fills the statistic sections from the server reply; a null reply leaves the text views empty
     * and the charts and list with no data.
     */
    private fun initView(liveDetailsInfo: LiveDetailsInfo?) {
        tv_max_bingfa?.text = liveDetailsInfo?.max
        tv_live_watch_count?.text = liveDetailsInfo?.watchs?.watch_number
        tv_play_watch_count?.text = liveDetailsInfo?.watchs?.vodwatch_number
        setPieChartData(liveDetailsInfo?.terminals)
        setRegions(liveDetailsInfo?.regions)
        setSummary(liveDetailsInfo?.summary)
    }

    private fun setPieChartData(terminals: ArrayList<TerminalInfo>?) {
        // The chart is only made visible when data exists; with null or empty input it keeps its
        // layout visibility but still gets an empty data set.
        if (terminals?.isNotEmpty() == true) pie_chart?.visibility = View.VISIBLE

        val pieChartEntries = ArrayList<PieEntry>()
        terminals?.forEach {
            pieChartEntries.add(PieEntry(it.getWatchCount().toFloat(), it.terminalType))
        }

        val pieDataSet = PieDataSet(pieChartEntries, null)

        // Slices take these colours in order and the chart repeats the list once there are more
        // than twelve terminal types.
        pieDataSet.setColors(
                Color.parseColor("#31DC72"),
                Color.parseColor("#5C89FF"),
                Color.parseColor("#7C6AF2"),
                Color.parseColor("#C95FF2"),
                Color.parseColor("#FF6383"),
                Color.parseColor("#FF9F40"),
                Color.parseColor("#FFCB48"),
                Color.parseColor("#00CB48"),
                Color.parseColor("#44CB48"),
                Color.parseColor("#88CB48"),
                Color.parseColor("#AACB48"),
                Color.parseColor("#FF0048")
        )

        pieDataSet.yValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE
        pieDataSet.valueLineColor = Color.WHITE
        pieDataSet.valueTextColor = Color.WHITE
        pieDataSet.valueTextSize = 12f

        pie_chart.data = PieData(pieDataSet)
        pie_chart.description.isEnabled = false
        pie_chart.isRotationEnabled = false
        pie_chart.isDrawHoleEnabled = false
        pie_chart.setDrawCenterText(false)
        pie_chart.setDrawEntryLabels(false)

        pie_chart?.legend?.apply {
            isEnabled = true
            textColor = Color.parseColor("#666666")
            textSize = 12f
            form = Legend.LegendForm.CIRCLE
            formSize = 10f
            xEntrySpace = 15f
            yEntrySpace = 10f
        }
        pie_chart.invalidate()
    }

    private fun setRegions(regions: ArrayList<RegionInfo>?) {
        // Null or empty regions leave the list at its layout visibility; the adapter still
        // receives the value so older rows are replaced.
        if (regions?.isNotEmpty() == true) regions_recycler_view?.visibility = View.VISIBLE
        adapter.setNewData(regions)
    }

    private fun setSummary(summary: ArrayList<RealTimeWatchInfo>?) {
        // Same rule as the other sections: visible only with at least one summary point, though
        // the chart setup below always runs.
        if (summary?.isNotEmpty() == true) line_chart?.visibility = View.VISIBLE
        val entries = ArrayList<Entry>()
        val iLineDataSets = ArrayList<ILineDataSet>()
        // The x value is the position in the summary list, not a time, so the list order sets the
        // order of the points.
        summary?.forEachIndexed { index, realTimeWatchInfo ->
            entries.add(Entry(index.toFloat(), realTimeWatchInfo.getWatchCount().toFloat()))
        }
        val lineDataSet = LineDataSet(entries, "sample")
        lineDataSet.run {
            setDrawFilled(true)
            // The fill is drawn down to the left axis minimum rather than to zero, so the shaded
            // area reaches the bottom of the visible axis.
            fillFormatter = object : IFillFormatter {
                override fun getFillLinePosition(dataSet: ILineDataSet?, dataProvider: LineDataProvider?): Float {
                    return line_chart.axisLeft.axisMinimum
                }
            }
            fillColor = Color.parseColor("#995C89FF")
            setDrawCircles(false)
            setDrawValues(false)
            setMode(LineDataSet.Mode.CUBIC_BEZIER)
            color = Color.parseColor("#995C89FF")
            setHighlightEnabled(false)
        }
        iLineDataSets.add(lineDataSet)

        line_chart?.xAxis?.apply {
            textSize = 6.8f
            textColor = Color.parseColor("#707070")
            setDrawGridLines(false)
            setDrawAxisLine(false)
            position = XAxis.XAxisPosition.BOTTOM
            // X values are list indexes (see the entries built above), so each label looks up
            // stattime at that index; an index outside the list is caught and shows an empty
            // label.
            valueFormatter = object : IndexAxisValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    return try {
                        summary?.get(value.toInt())?.stattime ?: ""
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ""
                    }
                }
            }
            setLabelCount(3, false)
            // A granularity of 1 keeps labels on whole indexes, since fractional positions have no
            // matching summary entry.
            granularity = 1f
            isGranularityEnabled = true
        }

        line_chart?.axisLeft?.apply {
            textColor = Color.WHITE
            textSize = 6.8f
            gridColor = Color.parseColor("#707070")
            setDrawGridLines(true)
            isGranularityEnabled = true
            resetAxisMinimum()
        }

        line_chart?.axisRight?.isEnabled = false

        line_chart?.legend?.isEnabled = false

        line_chart.description.isEnabled = false
        line_chart?.isDragEnabled = true// 是否可以拖动
        line_chart?.setScaleYEnabled(false)// 是否可以缩放 仅y轴
        line_chart?.setScaleXEnabled(false)// 是否可以缩放 仅x轴
        // The zoom factor is the point count divided by 30, so about 30 points fill the view
        // width; 90 points gives a 3x zoom. With fewer than 30 points, or a null summary giving 0,
        // the factor is below 1 and so does not enlarge the chart.
        line_chart?.zoom(summary?.size?.toFloat()?.div(30f) ?: 0f, 1f, 0f, 0f)
        // Scrolls to the last index so the newest points are in view after zooming; a null summary
        // moves to x 0.
        line_chart?.moveViewToX(summary?.size?.toFloat() ?: 0f)
        line_chart?.data = LineData(iLineDataSets)
        line_chart?.invalidate()
    }

    private fun getLiveDetails() {
        val builder = LiveParamsBuilder(applicationContext)
        RetrofitManager.getLiveDetail(applicationContext, builder.putVid(mLiveInfo?.vid).build())
            .subscribe(object : MyObserver<BaseResponse<LiveDetailsInfo>>(mLoading) {
                override fun onSuccess(t: BaseResponse<LiveDetailsInfo>) {
                    when (t.status) {
                        ResponseStatus.SUCCESS -> {
                            initView(t.data)
                        }
                        else -> FastToast.show(applicationContext, t.errorStr)
                    }
                }

                override fun onFail(e: Throwable) {
                    e.printStackTrace()
                    FastToast.show(applicationContext, "服务器异常，请稍后重试。")
                }
            })
    }

    fun deleteLive() {
        WebRetrofitManager.deleteLive(
            applicationContext,
            mLiveInfo?.vid ?: "",
            LiveParamsBuilder(applicationContext).build()
        )
            .subscribe(object : MyObserver<BaseResponse<Any>>(mLoading) {
                override fun onSuccess(t: BaseResponse<Any>) {
                    when (t.status) {
                        ResponseStatus.SUCCESS -> {
                            FastToast.show(applicationContext, "删除成功")
                            // Other screens are told which vid was deleted before this screen
                            // closes.
                            EventBus.getDefault().post(DeleteLiveEvent(mLiveInfo?.vid))
                            finish()
                        }
                        else -> FastToast.show(applicationContext, t.errorStr)
                    }
                }

                override fun onFail(e: Throwable) {
                    e.printStackTrace()
                    FastToast.show(applicationContext, "直播删除异常，请稍后重试。")
                }
            })
    }

    /**
     * Runs on the main thread because it updates views directly; it refreshes only the header
     * fields also set in initView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateLiveEvent(event: UpdateLiveEvent) {
        Logger.i("title = ${event.title}  startTime = ${event.startTime}  cover = ${event.cover}")
        Glide.with(this).load(event.cover)
                .placeholder(R.drawable.setup_img_cover)
                .error(R.drawable.setup_img_cover)
                .centerCrop()
                .into(iv_cover)
        tv_live_title.text = event.title
        tv_live_time.text = event.startTime
    }
}
