/*
 * Untitled dialog that shows the dialog_developing layout, whose btnOk view closes it when tapped.
 */
package com.dalvomex.hap.common.common.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dalvomex.hap.common.R;

public class DevelopingDialog extends Dialog {

    public DevelopingDialog(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_developing, null);
        // btnOk is cast to TextView, so the layout may use any TextView subclass for it.
        TextView btnOk = (TextView) view.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Must come before setContentView, since Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
    }
}
