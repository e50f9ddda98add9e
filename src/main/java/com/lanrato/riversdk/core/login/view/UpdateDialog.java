/*
 * Shows a two-button prompt whose text, text size and click listener come from a DialogParams
 * filled in through Builder. The constructor inflates the layout, then applies the params; both
 * buttons dismiss the dialog before calling the listener, and the back key also reports a cancel.
 */
package com.lanrato.riversdk.core.login.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.OnBtnClickListener;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.BaseDialog;

public class UpdateDialog extends BaseDialog implements View.OnClickListener{

	private Context mContext;
	private TextView tvContent,tvCancel,tvConfirm;
	private DialogParams mParams;

	public UpdateDialog(Context context, DialogParams params) {
		super(context);
		// Touching outside cannot close it, so the buttons and the back key are the only ways out,
		// and each of them reaches the listener.
		setCanceledOnTouchOutside(false);
		
		mParams = params;
		mContext = context;
		
		initView();
		// Must follow initView, since initData writes into the TextViews that initView looks up.
		initData();
	}

	private void initData(){
		if(StringVerifyUtil.isNotEmpty(mParams.content)){
			tvContent.setText(mParams.content);
		}
		
		// -1 is the unset marker, leaving the text size from the layout.
		if(mParams.contentSize != -1){
			tvContent.setTextSize(mParams.contentSize);
		}
		
		if(StringVerifyUtil.isNotEmpty(mParams.cancelText)){
			tvCancel.setText(mParams.cancelText);
		}
		
		if(StringVerifyUtil.isNotEmpty(mParams.confirmText)){
			tvConfirm.setText(mParams.confirmText);
		}
	}
	
	private void initView() {
		View view = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "r1_sdk_user_update_dialog"), null);
		setContentView(view);
		
		tvContent = (TextView) view.findViewById(ResourceUtils.getResourceId(mContext, "tv_content"));
		tvCancel = (TextView) view.findViewById(ResourceUtils.getResourceId(mContext, "tv_cancel"));
		tvConfirm = (TextView) view.findViewById(ResourceUtils.getResourceId(mContext, "tv_confirm"));
		
		tvCancel.setOnClickListener(this);
		tvConfirm.setOnClickListener(this);
	}
	
	@Override
	public void onBackPressed() {
		// Back is reported as onCancel, the same as the cancel button.
		super.onBackPressed();
		
		if(mParams.onBtnClickListener != null){
			mParams.onBtnClickListener.onCancel();
		}
	}
	
	@Override
	public void onClick(View v) {
		RiverDataMonitor.getInstance().trackViewClick(this, v);
		if(v.equals(tvCancel)){
			// Dismissed first, so the listener runs after the dialog is already closed.
			dismiss();
			if(mParams.onBtnClickListener != null){
				mParams.onBtnClickListener.onCancel();
			}
		}else if(v.equals(tvConfirm)){
			dismiss();
			if(mParams.onBtnClickListener != null){
				mParams.onBtnClickListener.onConfirm();
			}
		}
	}
	
	/**
	 * Unset strings leave the layout's own text, since initData skips empty values; a null
	 * listener makes the buttons only close the dialog.
	 */
	public static class DialogParams {
		public String content;
		public String cancelText;
		public String confirmText;

		public int contentSize = -1;
		
		public OnBtnClickListener onBtnClickListener;
	}
	
	public static final class Builder{
		/**
		 * Passed to the dialog as is, not copied, so calling build twice gives two dialogs sharing
		 * one params object.
		 */
		private final DialogParams params = new DialogParams();
		
		public Builder(){
			
		}
		
		public UpdateDialog build(Context context){
			return new UpdateDialog(context,params);
		}
		
		public Builder setContent(String content){
			params.content = content;
			return this;
		}
		
		public Builder setCancelText(String text){
			params.cancelText = text;
			return this;
		}
		
		public Builder setConfirmText(String text){
			params.confirmText = text;
			return this;
		}
		
		public Builder setContentSize(int size){
			params.contentSize = size;
			return this;
		}
		
		public Builder setOnBtnClickListener(OnBtnClickListener onBtnClickListener){
			params.onBtnClickListener = onBtnClickListener;
			return this;
		}
	}
}
