/*
 * Fills item_recharge_records rows for RechargeRecordInfo, with the comment as the title, then the
 * time, then rechargeMoney as the amount. Each value is shown exactly as stored, with no
 * formatting, and a null item leaves the text empty.
 */
package com.brivatix.sqk.adapter

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brivatix.sqk.R
import com.brivatix.sqk.network.bean.RechargeRecordInfo

class RechargeRecordsListAdapter : BaseQuickAdapter<RechargeRecordInfo, BaseViewHolder>(R.layout.item_recharge_records) {

    override fun convert(helper: BaseViewHolder?, item: RechargeRecordInfo?) {

        helper?.getView<TextView>(R.id.tv_recharge_title)?.also {

            it.text = item?.comment
        }

        helper?.getView<TextView>(R.id.tv_recharge_time)?.also {

            it.text = item?.time
        }

        helper?.getView<TextView>(R.id.tv_amount)?.also {

            it.text = item?.rechargeMoney
        }
    }
}
