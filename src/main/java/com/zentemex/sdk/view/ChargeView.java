/*
 * Builds and runs the SDK's recharge screen. It inflates the charge layout and fetches the payment
 * channel list in the background. For whichever channel row is selected, it shows the product, the
 * struck-through original price, the payable amount and the discount. Selecting a row or a coupon
 * recomputes payMoney through the update methods, in yuan or, for channel 1, in platform coins.
 * The pay button copies the order onto the activity's Intent and, by channel id, opens
 * ZeroPayActivity for a zero amount, starts a payment helper, or requests a QR code to show in a
 * dialog.
 */
package com.zentemex.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.zentemex.sdk.WancmsSDKAppService;
import com.zentemex.sdk.domain.ChannelMessage;
import com.zentemex.sdk.domain.DeductionInfo;
import com.zentemex.sdk.domain.OnChargerListener;
import com.zentemex.sdk.domain.ResultCode;
import com.zentemex.sdk.domain.SetOnSelectDeduction;
import com.zentemex.sdk.pay.PayInfo;
import com.zentemex.sdk.pay.QrPayDialog;
import com.zentemex.sdk.ui.AlipayDirectPayment;
import com.zentemex.sdk.ui.AlipayPayment;
import com.zentemex.sdk.ui.DeductionDialog;
import com.zentemex.sdk.ui.PlatformCoinPayment;
import com.zentemex.sdk.ui.VoucherPayment;
import com.zentemex.sdk.ui.WebPayment;
import com.zentemex.sdk.ui.WechatPayment;
import com.zentemex.sdk.ui.ZeroPayActivity;
import com.zentemex.sdk.util.ApiClient;
import com.zentemex.sdk.util.Logger;
import com.zentemex.sdk.util.MResource;
import com.zentemex.sdk.util.PreferenceHelper;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Random;

/**
 * Implements SetOnSelectDeduction so that DeductionDialog can pass the chosen coupon back through
 * getDeduction.
 */
public class ChargeView extends BaseView implements SetOnSelectDeduction {
    private Context context;
    private ListView listView;
    private InputMethodManager inputMethodManager;
    /**
     * Static, so it is shared by every ChargeView and replaced by each loadChannels callback. It
     * is null until the first list arrives.
     */
    public static List<ChannelMessage> channelList;
    private DeductionInfo deductionInfo;
    public static boolean loaded = false;
    private String roleId;
    private String serverId;
    private double money;//人民币金额
    private double discount = 1;//折扣率
    /**
     * Holds yuan for most channels but whole platform coins while channel 1 is selected. The pay
     * button divides it by 10 in that case.
     */
    private double payMoney = 0;//实际支付金额
    private ChannelAdapter adapter;
    private TextView priceText;
    private TextView valuesText;
    private TextView discountText;
    private String productName;
    private String productDesc;
    private String callbackUrl;
    private String attach;
    private RelativeLayout deductionLayout;
    private boolean portrait;
    private TextView deductionText;
    /**
     * Stays "0" until getDeduction stores the id of a chosen coupon. It goes out with every order
     * as the "cid" extra.
     */
    private String couponId = "0";  // 优惠券Id
    /**
     * Yuan value of the chosen coupon. The update methods subtract it from money before applying
     * any discount.
     */
    private double couponMoney = 0;// 优惠券金额
    private TextView fanliText;
    private Button payButton;
    private ImageView clearButton;
    private TextView propNameText;
    private String blank = " ";
    /**
     * Caches a row's subviews in the row's tag, so a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        TextView payMethodText;
        TextView balanceText;  // 平台币，代金券余额
        ImageView iconView;
        ImageView selectView;
    }

    /**
     * Converts through Double.toString so that the decimal digits as printed are subtracted, then
     * rounds half up to cents. For example, 10.0 and 3.3 give 6.70, returned as 6.7.
     */
    public static double subtractMoney(double a, double b) {
        BigDecimal bigA = new BigDecimal(Double.toString(a));
        BigDecimal bigB = new BigDecimal(Double.toString(b));
        return bigA.subtract(bigB).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
    /**
     * Unlike subtractMoney, builds the BigDecimal from the double's exact binary value before
     * rounding half up to two places. The channel rows use it for the balances they show.
     */
    public static Double roundMoney(double d) {
        BigDecimal b =new BigDecimal(d);
        return b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
    // 选中的支付方式默认为第一个
    private int selectedIndex = 0;

    /**
     * Always shows two decimals, so 8.5 appears as 8.50.
     */
    private DecimalFormat priceFormat = new DecimalFormat("#0.00");
    private FragmentActivity activity;

    /**
     * Must be given the activity whose Intent carries roleid, serverid, money, discount and the
     * product extras, because loadIntentData reads them at the end.
     */
    public ChargeView(final FragmentActivity fragmentActivity, OnChargerListener chargerListener) {
        super();
        inputMethodManager = (InputMethodManager) fragmentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        activity = fragmentActivity;
        context = fragmentActivity.getApplicationContext();
        // Orientation is read once here and is not updated if the device rotates later. Only the
        // row click handler reads it.
        portrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent. Every layout, view and drawable in this class is looked up
        // through MResource.getIdByName with a type and a name string.
        this.rootView = inflater.inflate(MResource.getIdByName(context, "layout", "ttw_charge"), null);
        listView = rootView.findViewById(MResource.getIdByName(context, "id", "lv_pay"));
        deductionLayout = rootView.findViewById(MResource.getIdByName(context, "id", "charge_rl_deduction"));
        // The coupon row is shown only when couponSwitch equals 1. The channel fetch started next
        // calls updatePriceView, which uses text views found below. If this constructor runs on
        // the main thread, that callback cannot run before the constructor returns.
        deductionLayout.setVisibility(WancmsSDKAppService.couponSwitch != 1 ? View.GONE : View.VISIBLE);
        //加载支付方式列表
        loadChannels(activity);
        fanliText = rootView.findViewById(MResource.getIdByName(context, "id", "charge_text_fanli"));
        fanliText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(activity, "请联系客服", Toast.LENGTH_SHORT).show();
            }
        });
        priceText = rootView.findViewById(MResource.getIdByName(context, "id", "price"));
        // Shows the original price struck through. setFlags replaces this paint's whole flag set
        // rather than adding to it.
        priceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        propNameText = rootView.findViewById(MResource.getIdByName(context, "id", "PropName"));
        valuesText = rootView.findViewById(MResource.getIdByName(context, "id", "values"));
        discountText = rootView.findViewById(MResource.getIdByName(context, "id", "discount"));

        clearButton = rootView.findViewById(MResource.getIdByName(context, "id", "clear"));
        payButton = rootView.findViewById(MResource.getIdByName(context, "id", "btn_pay"));
        deductionText = rootView.findViewById(MResource.getIdByName(context, "id", "tv_deduction"));

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Nothing is paid before this screen's channel list has arrived with a channel.
                if (adapter == null || channelList.isEmpty()) {
                    return;
                }
                WancmsSDKAppService.payStatus = 0;
                PayInfo.amount = payMoney;
                // PayInfo.amount is always in yuan. With channel 1, payMoney counts platform coins
                // at 10 to a yuan, so 60 coins become 6.0.
                if (channelList.get(selectedIndex).channelId == 1) {
                    PayInfo.amount = payMoney / 10.0;//如果是平台币需要除以10为人民币
                }

                PayInfo.productDesc = productDesc;
                // This blocks a second tap while an order is under way. The button is made
                // clickable again only when no payment starts here (an unknown channel, a refused
                // QR request).
                payButton.setClickable(false);
                // The extras go onto the activity's own launching Intent, not a new one. Anything
                // that later reads activity.getIntent() sees this order's values, including the
                // "type" added for cases 30 and 32.
                Intent intent = activity.getIntent();
                intent.putExtra("roleid", roleId);
                intent.putExtra("serverid", serverId);
                intent.putExtra("money", money);
                intent.putExtra("paymoney", payMoney);
                intent.putExtra("cid", couponId);
                intent.putExtra("id", channelList.get(selectedIndex).channelId);
                // A payable amount below 0.001 counts as zero, for example money 10 with a 10 yuan
                // coupon on channel 2. No channel is charged then; ZeroPayActivity gets the order
                // instead, with request code 400.
                if (payMoney < 0.001) {
                    Intent intent2 = new Intent(context, ZeroPayActivity.class);
                    intent2.putExtra("discount", discount);
                    intent2.putExtra("roleid", roleId);
                    intent2.putExtra("money", money);
                    intent2.putExtra("serverid", serverId);
                    intent2.putExtra("productname", productName);
                    intent2.putExtra("productdesc", productDesc);
                    intent2.putExtra("fcallbackurl", "");
                    intent2.putExtra("attach", attach);
                    intent2.putExtra("price", payMoney);
                    intent2.putExtra("paymoney", payMoney);
                    intent2.putExtra("cid", couponId);

                    // The selected channel id is still passed along, even though no channel helper
                    // runs on this path.
                    intent2.putExtra("id", channelList.get(selectedIndex).channelId);
                    activity.startActivityForResult(intent2,400);
                }
                else {
                    // Channel ids come from the server list. An id without a case starts nothing.
                    // Cases 30 and 32 both use WebPayment and differ only by the "type" extra.
                    switch (channelList.get(selectedIndex).channelId) {
                        case 1: {
                            //平台币支付
                            PlatformCoinPayment platformCoinPayment = new PlatformCoinPayment();
                            // Of the helpers in this switch, only this one is handed the coupon id
                            // and payMoney, which at this point is in coins.
                            platformCoinPayment.setCoupon(couponId, payMoney);
                            platformCoinPayment.attach(activity);
                            platformCoinPayment.pay();
                            break;
                        }
                        case 2: {
                            VoucherPayment voucherPayment = new VoucherPayment();
                            voucherPayment.attach(activity);
                            voucherPayment.pay();
                            break;
                        }
                        case 3: {
                            // Unlike the other helpers, this one takes the activity as an argument
                            // to pay instead of through attach.
                            new AlipayPayment().pay(activity);
                            break;
                        }
                        case 11: {
                            AlipayDirectPayment alipayDirectPayment = new AlipayDirectPayment();
                            alipayDirectPayment.attach(activity);
                            alipayDirectPayment.pay();
                            break;
                        }
                        case 22: {
                            WechatPayment wechatPayment = new WechatPayment();
                            wechatPayment.attach(activity);
                            wechatPayment.pay();
                            break;
                        }
                        case 30: {
                            //微信
                            intent.putExtra("type", "wx");
                            WebPayment webPayment = new WebPayment();
                            webPayment.attach(activity);
                            webPayment.pay();
                            break;
                        }
                        case 32: {
                            //支付宝
                            intent.putExtra("type", "zfb");
                            WebPayment webPayment = new WebPayment();
                            webPayment.attach(activity);
                            webPayment.pay();
                            break;
                        }
                        // Cases 41 and 42 differ only in the channel id and the type string. The
                        // device id is the stored "imei" preference when that is non-empty,
                        // otherwise the one in deviceMsg. A new order number is made on every tap.
                        case 41:
                            //支付宝
                            requestPay(41, "zfb", payMoney, WancmsSDKAppService.userInfo.username, WancmsSDKAppService.userInfo.trumpetusername, roleId, serverId,
                                    discount, money, WancmsSDKAppService.agent, generateOrderNo(),
                                    !PreferenceHelper.getInstance(context).getString("imei").equals("") ? PreferenceHelper.getInstance(context).getString("imei") : WancmsSDKAppService.deviceMsg.imeil,
                                    WancmsSDKAppService.gameId, WancmsSDKAppService.appId, productName, productDesc, callbackUrl, attach, couponId);
                            // Returns without re-enabling the button. requestPay's callback does
                            // that when the server refuses the request.
                            return;

                        case 42:
                            //微信
                            requestPay(42, "wx", payMoney, WancmsSDKAppService.userInfo.username, WancmsSDKAppService.userInfo.trumpetusername, roleId, serverId,
                                    discount, money, WancmsSDKAppService.agent, generateOrderNo(),
                                    !PreferenceHelper.getInstance(context).getString("imei").equals("") ? PreferenceHelper.getInstance(context).getString("imei") : WancmsSDKAppService.deviceMsg.imeil,
                                    WancmsSDKAppService.gameId, WancmsSDKAppService.appId, productName, productDesc, callbackUrl, attach, couponId);
                            return;
                        default:
                            payButton.setClickable(true);
                            return;
                    }

                }
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the screen just finishes the hosting activity; no result is set here.
                activity.finish();
            }
        });
        //代金券选择
        deductionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A new dialog is made on each tap. It is given this view as its
                // SetOnSelectDeduction and money as the yuan amount of the order.
                DeductionDialog deductionDialog = new DeductionDialog();
                deductionDialog.setData(ChargeView.this, money);
                deductionDialog.show(activity.getSupportFragmentManager(), DeductionDialog.class.getName());
            }
        });
        //切换支付方式
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clears the mark on the previously selected row by its child index and marks the
                // tapped row. It then recomputes prices with the view for the new channel: voucher
                // (2), platform coin (1), or the discounted cash price for all others.
                ImageView old = parent.getChildAt(selectedIndex).findViewById(MResource.getIdByName(parent.getContext(), "id", "select"));
                old.setImageResource(MResource.getIdByName(parent.getContext(), "drawable", "wancms_crossout1"));
                ImageView iv = view.findViewById(MResource.getIdByName(parent.getContext(), "id", "select"));
                iv.setImageResource(MResource.getIdByName(parent.getContext(), "drawable", "wancms_crossout2"));
                selectedIndex = position;
                if (channelList.get(position).channelId == 2) {
                    updateCouponView();
                } else if (channelList.get(position).channelId == 1) {
                    updatePlatformCoinView();
                } else {
                    updatePriceView();
                }
                // getItemId returns the position, so itemId equals the row number. In landscape,
                // only rows 0 and 5 change the soft input mode, to ADJUST_NOTHING. In portrait,
                // row 5 gets ADJUST_NOTHING and every other row gets ADJUST_RESIZE.
                if (id < 0) {
                    return;
                }
                int itemId = (int) id;
                if (!portrait) {
                    if (itemId == 5 || itemId == 0) {
                        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                    }
                } else {
                    activity.getWindow().setSoftInputMode(itemId != 5 ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                            : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                }
            }
        });
        // Runs last, after every text view above has been found, because it writes the product
        // name and the price.
        this.loadIntentData();
    }

    /**
     * The request runs off the main thread, and the dialog is built in onPostExecute on the main
     * thread. Any result code but 1 shows the server's message and makes the button usable again.
     */
    private void requestPay(int channelId, String payType, double amount, String userName, String trumpetUserName, String roleId, String serverId, Double discount, Double money, String agent, String orderNo, String imei, String gameId, String appId, String productName, String productDesc, String callbackUrl, String attach, String couponId){
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... params) {
                return ApiClient.getInstance(context).requestQrPay(channelId, payType, amount, userName, trumpetUserName, roleId, serverId, discount, money, agent, orderNo, imei, gameId, appId, productName, productDesc, callbackUrl, attach, couponId);
            }

            @Override
            protected void onPostExecute(ResultCode result) {
                // Code 1 is success. result.data, the order number and the current value of the
                // payMoney field, not the amount argument, go to QrPayDialog. The dialog is titled
                // for Alipay when payType is "zfb" and for WeChat otherwise.
                if (result.code == 1) {
                    Dialog dialog;
                    Logger.msg(payType);
                    Logger.msg(payType.equals("zfb")?"支付宝扫码":"微信扫码");
                    dialog = new QrPayDialog(activity, result.data, orderNo,
                            payMoney,payType.equals("zfb")?"支付宝扫码":"微信扫码" );
                    // Neither the back key nor a touch outside closes the dialog, and the pay
                    // button stays unclickable on this path.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                } else {
                    Toast.makeText(activity, result.msg, Toast.LENGTH_SHORT).show();
                    payButton.setClickable(true);
                }
            }
        }.execute();
    }

    /**
     * 根据ListView的所有子项的高度设置其高度
     * @param listView ListView
     */
    public static void setListViewHeight(ListView listView) {
        try {
            // The cast fails for any other adapter type. Like any exception in this method, the
            // failure is caught and the height is left unchanged.
            ChannelAdapter listAdapter = (ChannelAdapter) listView.getAdapter();
            if (listAdapter == null) {
                return;
            }
            int totalHeight = 0;
            for (int index = 0, len = listAdapter.getCount(); index < len; index++) {
                // Builds each row fresh, with no recycled view. measure(0, 0) passes
                // MeasureSpec.UNSPECIFIED with size 0 for both width and height.
                View listViewItem = listAdapter.getView(index, null, listView);
                // 计算子项View 的宽高
                listViewItem.measure(0, 0);
                // 计算所有子项的高度
                totalHeight += listViewItem.getMeasuredHeight();
            }

            // Sums the row heights plus one divider between each pair of rows. For example, three
            // 120 px rows with a 2 px divider give 360 + 2 × 2 = 364 px, enough to show every row
            // without the list scrolling itself.
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // listView.getDividerHeight()获取子项间分隔符占用的高度
            // params.height最后得到整个ListView完整显示需要的高度
            params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            listView.setLayoutParams(params);
        } catch (Exception ex) {
        }
    }

    // 加载支付渠道列表
    private void loadChannels(final FragmentActivity activity) {
        new AsyncTask<Void, Void, List<ChannelMessage>>() {

            @Override
            protected List<ChannelMessage> doInBackground(Void... arg0) {
                // Runs off the main thread. The channel list requested depends only on the game
                // id.
                return ApiClient.getInstance(activity).getPayChannels(WancmsSDKAppService.gameId);
            }

            @Override
            protected void onPostExecute(List<ChannelMessage> result) {
                super.onPostExecute(result);
                // This replaces the static list shared by all instances, then sizes the list and
                // fills in prices for the default first channel, when there is one.
                channelList = result;
                adapter = new ChannelAdapter();
                listView.setAdapter(adapter);
                setListViewHeight(listView);
                // With no channels, updatePriceView is skipped, because it would index channelList
                // at selectedIndex.
                if (!result.isEmpty()) {
                    updatePriceView();
                }
            }
        }.execute();
    }


    // 由渠道列表填充的ListView的适配器
    private class ChannelAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns zero while channelList is still null, so an adapter built before the list
            // arrives shows no rows.
            return channelList != null ? channelList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return channelList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id, which the row click handler uses to choose a
            // soft input mode.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row only when none is recycled; otherwise it reuses the holder stored in
            // the row's tag.
            if (convertView == null) {
                convertView = inflater.inflate(MResource.getIdByName(context, "layout", "ttw_charge_list"), null);
                holder = new ViewHolder();
                holder.payMethodText = convertView.findViewById(MResource.getIdByName(context, "id", "tv_paymethod"));
                holder.iconView = convertView.findViewById(MResource.getIdByName(context, "id", "iv_payicon"));
                holder.balanceText = convertView.findViewById(MResource.getIdByName(context, "id", "tv_balance"));
                holder.selectView = convertView.findViewById(MResource.getIdByName(context, "id", "select"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            int id = channelList.get(position).channelId;
            // Only the first row gets the selected mark here, which matches selectedIndex's
            // default of 0.
            if (position == 0) {
                holder.selectView.setImageResource(MResource.getIdByName(context, "drawable", "wancms_crossout2"));
            }
            // The label always comes from channelDes. The id only picks the icon, and only ids 1
            // and 2 also show a balance. Ids 12, 15 and 16 are listed here but have no case in the
            // pay button's switch, so paying with them reaches its default.
            switch (id) {
                case 1: {
                    holder.payMethodText.setText(channelList.get(position).channelDes);//平台币
                    // The balance is read from WancmsSDKAppService when the row is bound, so a
                    // later change shows only after the row is bound again.
                    holder.balanceText.setText("(余额:" + roundMoney(WancmsSDKAppService.platformCoinBalance) + ")");//平台币余额
                    holder.iconView.setImageResource(MResource.getIdByName(context, "drawable",
                            "wancms_pay_ptb_normal"));

                    break;
                }
                case 3: {  //支付宝
                    holder.payMethodText.setText(channelList.get(position).channelDes);
                    holder.iconView.setImageResource(MResource.getIdByName(context, "drawable", "wancms_pay_alipaynormal_btn"));
                    break;
                }
                case 2: {  //代金券
                    holder.payMethodText.setText(channelList.get(position).channelDes);//代金券
                    holder.balanceText.setText("(余额:" + roundMoney(WancmsSDKAppService.voucherBalance) + ")");//余额
                    holder.iconView.setImageResource(MResource.getIdByName(context, "drawable", "wancms_djqnormol_btn"));
                    break;
                }
                //支付宝
                case 11: {
                    holder.payMethodText.setText(channelList.get(position).channelDes);
                    holder.iconView.setImageResource(MResource.getIdByName(context, "drawable", "wancms_pay_alipaynormal_btn"));
                    break;
                }

                case 15: {
                    holder.payMethodText.setText(channelList.get(position).channelDes);
                    holder.iconView.setImageResource(MResource.getIdByName(context, "drawable", "wancms_pay_alipaynormal_btn"));
                    break;
                }

                case 16:
                case 22: {
                    holder.payMethodText.setText(channelList.get(position).channelDes);
                    holder.iconView.setImageResource(MResource.getIdByName(context, "drawable", "wancms_wechat_icon_normal"));
                    break;
                }
                case 42: {
                    holder.payMethodText.setText(channelList.get(position).channelDes);
                    holder.iconView.setImageResource(MResource.getIdByName(context, "drawable", "wancms_wechat_icon_normal"));
                    break;
                }
                case 30: {  //微信
                    holder.payMethodText.setText(channelList.get(position).channelDes);
                    holder.iconView.setImageResource(MResource.getIdByName(context, "drawable", "wancms_wechat_icon_normal"));
                    break;
                }
                case 32:
                case 41: {
                    holder.payMethodText.setText(channelList.get(position).channelDes);
                    holder.iconView.setImageResource(MResource.getIdByName(context, "drawable", "wancms_pay_alipaynormal_btn"));
                    break;
                }
                case 12: {
                    holder.payMethodText.setText(channelList.get(position).channelDes);
                    holder.iconView.setImageResource(MResource.getIdByName(context, "drawable", "wancms_wechat_icon_normal"));
                    break;
                }
            }
            return convertView;
        }
    }

    /**
     * 生成订单编号
     */
    private String generateOrderNo() {
        // Order numbers are the current epoch milliseconds followed by a four-digit suffix.
        // nextInt(9999) gives 0 to 9998, modulo 9000 maps that to 0 to 8999, and adding 1000 gives
        // 1000 to 9999. For example, 9500 becomes 500 and then 1500.
        long date = System.currentTimeMillis();
        Random random = new Random();
        int i = random.nextInt(9999) % (9999 - 1000 + 1) + 1000;
        return date + "" + i;
    }

    public View getRootView() {
        return rootView;
    }

    public void loadIntentData( ) {
        // Missing string extras are left null. Missing money and discount default to 1: one yuan
        // at full price.
        Intent intent=activity.getIntent();
        roleId = intent.getStringExtra("roleid");
        serverId = intent.getStringExtra("serverid");
        money = intent.getDoubleExtra("money", 1);
        productName = intent.getStringExtra("productname");
        productDesc = intent.getStringExtra("productdesc");
        callbackUrl = intent.getStringExtra("fcallbackurl");
        attach = intent.getStringExtra("attach");
        discount = intent.getDoubleExtra("discount", 1);

        propNameText.setText(productName);
        priceText.setText(money + "元");
    }

    // 当选中支付方式为代金券时的页面
    public void updateCouponView() {
        propNameText.setText(productName);
        priceText.setText(money +"元");
        // The voucher channel ignores the discount. payMoney is money minus the coupon, rounded
        // half up to cents, so 30 with a 5 yuan coupon pays 25.0.
        payMoney = subtractMoney(money, couponMoney);
        valuesText.setText(payMoney + "元");
        discountText.setText("");
        deductionText.setText(couponMoney > 0 ? couponMoney + "元抵扣券" : "请选择抵扣券");
    }

    // 根据实际支付金额给页面填充数据（支付宝、微信等价格）
    public void updatePriceView() {
        propNameText.setText(productName);
        priceText.setText(money + "元");
        // Both amounts go through their decimal strings, so a value such as 0.1 stays exactly 0.1
        // in the arithmetic.
        BigDecimal price = new BigDecimal(money + "");
        BigDecimal couponMoney = new BigDecimal(ChargeView.this.couponMoney + "");
        int channelId = channelList.get(selectedIndex).channelId;
        // Channel 2 pays money minus the coupon with no discount, kept to three places half up and
        // then rounded up to cents. Every other cash channel applies the discount after the coupon
        // and rounds up to cents. For example, 9.99 at discount 0.9 is 8.991, charged as 9.00.
        if (channelId == 2) {
            BigDecimal mMoney = price.subtract(couponMoney).setScale(3, BigDecimal.ROUND_HALF_UP);
            payMoney = mMoney.setScale(2, BigDecimal.ROUND_UP).doubleValue();
        } else {
            BigDecimal mMoney = price.subtract(couponMoney).multiply(new BigDecimal(discount + "")).setScale(2, BigDecimal.ROUND_UP);
            payMoney = mMoney.doubleValue();
        }
        valuesText.setText(priceFormat.format(payMoney) + "元");
        // The label shows the discount in tenths: 0.85 becomes (8.5折). There is no label at full
        // price (1.0) or on the voucher channel.
        double value = discount * 10;
        if (value != 10 && channelList.get(selectedIndex).channelId != 2) {
            String s = new BigDecimal(discount + "").multiply(BigDecimal.TEN).doubleValue() + "";
            discountText.setText("(" + s + "折)");
        } else {
            discountText.setText("");
        }
        deductionText.setText(ChargeView.this.couponMoney > 0 ?  ChargeView.this.couponMoney + "元抵扣券" : "请选择抵扣券");
    }

    // 根据实际支付金额给页面填充数据（平台币价格）
    public void updatePlatformCoinView() {
        propNameText.setText(productName);
        // Prices on this view are in platform coins, at 10 coins per yuan.
        priceText.setText( money * 10 + "平台币");
        // Subtracts the coupon in yuan first, then applies the discount and the 10-coin rate and
        // rounds up to a whole coin. For example, money 6.5 at discount 0.85 gives 5.525 yuan,
        // which is 55.25 coins, charged as 56.
        payMoney = new BigDecimal(subtractMoney(money, couponMoney) + "").multiply(new BigDecimal(discount + "")).multiply(BigDecimal.TEN).setScale(0, BigDecimal.ROUND_CEILING).doubleValue();
        valuesText.setText(payMoney + "平台币");
        double value = discount * 10;
        discountText.setText(value != 10 ? "(" + new BigDecimal(discount + "").multiply(BigDecimal.TEN).doubleValue() + "折)" : "");
        deductionText.setText(couponMoney > 0 ? couponMoney + "元抵扣券" : "请选择抵扣券");
    }

    /**
     * 代金券选择回调
     */
    @Override
    public void getDeduction(DeductionInfo info) {
        // coupon_money is parsed with Double.parseDouble, which throws NumberFormatException on a
        // non-numeric value. The first two branches compute payMoney the same way as
        // updatePlatformCoinView and updateCouponView. The last branch stores the coupon, reuses
        // updatePriceView, and returns early because it has already set couponId.
        deductionInfo = info;
        if (channelList.get(selectedIndex).channelId == 1) { //如果当前是平台币渠道支付
            couponMoney = Double.parseDouble(deductionInfo.getCoupon_money());
            propNameText.setText(productName);
            priceText.setText(money * 10 + "平台币");
            payMoney = new BigDecimal(subtractMoney(money, couponMoney) + "").multiply(new BigDecimal(discount + "")).multiply(BigDecimal.TEN).setScale(0, BigDecimal.ROUND_CEILING).doubleValue();
            valuesText.setText(payMoney + "平台币");
            deductionText.setText(deductionInfo.getCoupon_money() + "元抵扣券");
            double value = discount * 10;
            discountText.setText(value != 10 ? "(" + new BigDecimal(discount + "").multiply(BigDecimal.TEN).doubleValue() + "折)" : "");
        } else if (channelList.get(selectedIndex).channelId == 2) { //代金券渠道支付
            couponMoney = Double.parseDouble(deductionInfo.getCoupon_money());
            propNameText.setText(productName);
            priceText.setText(money + "元");
            payMoney = subtractMoney(money, couponMoney);
            valuesText.setText(payMoney + "元");
            deductionText.setText(couponMoney + "元抵扣券");
            couponId = deductionInfo.getId();
            discountText.setText("");
        } else {
            deductionText.setText(deductionInfo.getCoupon_money() + "元抵扣券");
            couponId = info.getId();
            couponMoney = Double.parseDouble(deductionInfo.getCoupon_money());
            updatePriceView();
            return;
        }
        // Reached by the platform coin and voucher branches. The voucher branch has already stored
        // this same id.
        couponId = info.getId();
    }

    @Override
    public void onClick(View v) {
        // A click on the mobile card view keeps the window from resizing for the keyboard. A click
        // on any other view lets it resize.
        if (v.getId() == MResource.getIdByName(context, "id", "tv_moblieCard")) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        } else {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }
}
