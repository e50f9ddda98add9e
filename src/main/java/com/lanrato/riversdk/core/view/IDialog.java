/*
 * Abstract dialog for login screens: it stores the context and the login presenter, enables
 * cancel-on-outside-touch and calls the subclass's initView() from the constructor. The
 * TextWatcher methods are empty defaults, and onClick only records the click.
 */
package com.lanrato.riversdk.core.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.lanrato.riversdk.core.login.presenter.IloginPresenter;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

public abstract class IDialog extends BaseDialog implements View.OnClickListener, TextWatcher {
    protected Context mContext;
    protected IloginPresenter presenter;

    public IDialog(Context context, IloginPresenter presenter) {
        super(context);
        this.mContext = context;
        this.presenter = presenter;
        setCanceledOnTouchOutside(true);
        // initView runs before the subclass constructor body, so subclass fields set there are not
        // yet assigned; mContext and presenter already are.
        initView();
    }

    public abstract void initView();

    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onClick(View view) {
        RiverDataMonitor.getInstance().trackViewClick(this, view);
    }
}
