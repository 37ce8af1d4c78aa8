/*
 * setData must be called before the dialog is shown; it stores the callback and the amount, and
 * onCreateView uses both. The list view is returned empty and is filled when the background coupon
 * request for money returns. Each coupon becomes one row, labelled by its coupon_money. Tapping a
 * row passes that coupon to getDeduction and then dismisses the dialog.
 */
package com.zentemex.sdk.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.zentemex.sdk.domain.DeductionInfo;
import com.zentemex.sdk.domain.SetOnSelectDeduction;
import com.zentemex.sdk.util.ApiClient;

import java.util.ArrayList;
import java.util.List;

/**
 * 抵扣券选择: 列出用户可用于 money 元的抵扣券, 选中后回调 getDeduction 并关闭
 */
public class DeductionDialog extends DialogFragment {
    private SetOnSelectDeduction onSelectDeduction;
    private double money;

    /**
     * Must run before the dialog creates its view, because the request and the click handler read
     * these fields.
     */
    public void setData(SetOnSelectDeduction onSelectDeduction, double money) {
        this.onSelectDeduction = onSelectDeduction;
        this.money = money;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle("选择抵扣券");
        final ListView listView = new ListView(getActivity());
        new AsyncTask<Void, Void, List<DeductionInfo>>() {
            @Override
            protected List<DeductionInfo> doInBackground(Void... params) {
                return ApiClient.getInstance(listView.getContext()).getCoupons(money);
            }

            @Override
            protected void onPostExecute(final List<DeductionInfo> coupons) {
                // Rows are built in the order of the coupon list, so a clicked position indexes
                // coupons directly.
                List<String> names = new ArrayList<>();
                for (DeductionInfo info : coupons) {
                    names.add(info.getCoupon_money() + "元抵扣券");
                }
                // The adapter is set on the main thread in onPostExecute; until then the list
                // shows nothing.
                listView.setAdapter(new ArrayAdapter<>(listView.getContext(), android.R.layout.simple_list_item_1, names));
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The chosen coupon goes to the callback before dismiss closes the dialog.
                        onSelectDeduction.getDeduction(coupons.get(position));
                        dismiss();
                    }
                });
            }
        }.execute();
        return listView;
    }
}
