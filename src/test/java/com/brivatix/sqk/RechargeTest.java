/*
 * Exercises recharging through the real screens against the test server: the balance item on the
 * main screen opens the recharge screen, a preset or typed amount creates an order there, and the
 * records screen lists the server's trades. Each test signs in first. Results are checked by
 * reading the server's recharge records directly through records(), whose newest entry comes
 * first, as well as by reading the screen.
 */
package com.brivatix.sqk;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivatix.sqk.activity.MainActivity;
import com.brivatix.sqk.activity.RechargeActivity;
import com.brivatix.sqk.activity.RechargeRecordsActivity;
import com.brivatix.sqk.network.RetrofitManager;
import com.brivatix.sqk.network.WebRetrofitManager;
import com.brivatix.sqk.network.bean.RechargeRecordInfo;
import com.brivatix.sqk.network.builder.PaymentParamsBuilder;
import com.brivatix.sqk.uilibrary.view.SettingItemView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** E4 recharge through WeChat Pay, E5 the recharge records. */
public class RechargeTest extends AppHarness {

    @Test
    public void rechargeCreatesAnUnpaidOrderAndLeavesTheBalance() {
        signIn(true, false, false);
        MainActivity main = launch(MainActivity.class);
        // The main screen shows this balance as "10.0 元" while the recharge screen shows the same
        // balance as "10.00 元".
        waitUntil(() -> "10.0 元".equals(((SettingItemView) main.findViewById(R.id.setting_item_view_balance)).getSubTitle()));
        ((ViewGroup) main.findViewById(R.id.setting_item_view_balance)).findViewById(R.id.tv_item_action).performClick();
        Intent intent = nextStarted();
        assertEquals(RechargeActivity.class.getName(), intent.getComponent().getClassName());
        // The screen is built from the intent the click fired, so it gets the same extras a real
        // launch would.
        ActivityController<RechargeActivity> controller = Robolectric.buildActivity(RechargeActivity.class, intent).setup();
        RechargeActivity screen = controller.get();
        waitUntil(() -> "10.00 元".equals(text(screen, R.id.tv_balance)));

        screen.findViewById(R.id.rb_amount_300).performClick();
        button(screen, "立即充值").performClick();
        // Two records means the account's starting record plus the new order. Also waiting for the
        // loading dialog to close keeps the toast check below from running before the request has
        // finished.
        waitUntil(() -> records().size() == 2 && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("在线充值（未支付）", records().get(0).getComment());
        assertEquals("300.00", records().get(0).getRechargeMoney());
        // No toast means the order went through without an error message.
        assertEquals(0, ShadowToast.shownToastCount());

        // The field is cleared after pause and resume, so the wait can only pass if something
        // writes the balance again. It is still 10.00 because the new order is unpaid.
        controller.pause().resume();
        ((TextView) screen.findViewById(R.id.tv_balance)).setText("");
        waitUntil(() -> "10.00 元".equals(text(screen, R.id.tv_balance)));
    }

    @Test
    public void amountComesFromTheFocusedFieldOrIsAskedFor() {
        signIn(true, false, false);
        RechargeActivity screen = launch(RechargeActivity.class);
        // With no preset picked and nothing typed, the press is refused with a toast and no order
        // is made.
        button(screen, "立即充值").performClick();
        assertEquals("请输入金额", toast());
        EditText custom = screen.findViewById(R.id.et_amount);
        // The amount is read from the focused field. The typed "12.5" is stored as "12.50".
        custom.requestFocus();
        custom.setText("12.5");
        button(screen, "立即充值").performClick();
        waitUntil(() -> records().size() == 2);
        assertEquals("12.50", records().get(0).getRechargeMoney());
    }

    @Test
    public void recordsListTheServersTrades() {
        signIn(true, false, false);
        // The order is made directly on the server. The amount is in cents, so "50000" shows as
        // "500.00" below.
        answer(RetrofitManager.createOrder(app, new PaymentParamsBuilder(app).putAmount("50000").build()));
        RechargeActivity recharge = launch(RechargeActivity.class);
        recharge.findViewById(R.id.tv_recharge_records).performClick();
        Intent intent = nextStarted();
        assertEquals(RechargeRecordsActivity.class.getName(), intent.getComponent().getClassName());
        RechargeRecordsActivity screen = launch(RechargeRecordsActivity.class, intent);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // The wait checks for two laid-out children as well as two adapter items, so
        // findViewHolderForAdapterPosition in rowText does not return null.
        waitUntil(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        assertEquals("在线充值（未支付）", rowText(list, 0, R.id.tv_recharge_title));
        assertEquals("500.00", rowText(list, 0, R.id.tv_amount));
        // Rows are newest first: the unpaid order sits above the "注册赠送" record of 10.00 that the
        // account starts with, which matches the 10.00 balance.
        assertEquals("注册赠送", rowText(list, 1, R.id.tv_recharge_title));
        assertEquals("10.00", rowText(list, 1, R.id.tv_amount));
    }

    /**
     * Reads page 1 of the signed-in user's recharge records from the server's web API and unwraps
     * the list from its two data layers.
     */
    private List<RechargeRecordInfo> records() {
        return answer(WebRetrofitManager.getRechargeRecords(app, 1, new PaymentParamsBuilder(app).build())).getData().getData();
    }

    /**
     * This only works for rows the RecyclerView has bound, so callers wait for the children to be
     * laid out first.
     */
    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }
}
