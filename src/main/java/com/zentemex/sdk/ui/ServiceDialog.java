/*
 * Builds a ready-made alert saying the service is unavailable for now; its single positive button
 * has no listener, so pressing it only closes the dialog.
 */
package com.zentemex.sdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 服务提示对话框
 */
public class ServiceDialog extends AlertDialog {
    public ServiceDialog(Context context) {
        super(context);
        setTitle("提示");
        setMessage("服务暂时不可用，请稍后再试");
        setButton(BUTTON_POSITIVE, "确定", (DialogInterface.OnClickListener) null);
    }
}
