/*
 * Downloads a URL into a local directory and reports the resulting File to the message's callback.
 * request validates the message, then downloadFile checks the path, creates that directory if it
 * is absent and hands a DownloadListener to the proxy. That listener routes success and failure to
 * the callback, logs percentage progress and can show a progress display tied to the URL.
 */
package com.lanrato.riversdk.core.net.requests.async;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.net.NetRequestMessage;
import com.lanrato.riversdk.data.annotation.RiverLogger;
import com.lanrato.riversdk.net.okhttp.plus.OkHttpProxy;
import com.lanrato.riversdk.net.okhttp.plus.listener.DownloadListener;
import com.lanrato.riversdk.net.okhttp.plus.model.Progress;

import java.io.File;

public class DownloadRequest extends BaseAsyncRequest{

	private static final String TAG = "DownloadReuqest";
	
	public DownloadRequest(OkHttpProxy proxy) {
		super(proxy);
	}

	@RiverLogger
	@Override
	public void request(NetRequestMessage message) {
		LogHelper.d("DownloadRequest", "request message=" + message);
		if (!isValidMessage(message)) {
			LogHelper.e(TAG, "invalid netMessage!!!!!");
			callbackError(message, "invalid netMessage");
			return;
		}
		
		//文件下载
		try {
			// Any exception thrown while setting up the download is printed and, when a callback
			// is present, reported to it.
			downloadFile(message);
		} catch (Exception e) {
			e.printStackTrace();
			if (message.getCallback() != null) {
				callbackError(message, e);
			}
		}
	}
	
	public void downloadFile(final NetRequestMessage requestMessage) {
        // An empty path stops here with an error, before any directory or network work is done.
        if (StringVerifyUtil.isEmpty(requestMessage.getFilePath())) {
			requestMessage.getCallback().callbackError("file does not exist!");
			return;
		}
        // mkdirs creates the path along with any missing parents, and the listener receives the
        // path and the file name separately.
        final File file = new File(requestMessage.getFilePath());
        if (!file.exists()) {
        	file.mkdirs();
		}
        
        proxy.download(requestMessage.getUrl(), requestMessage.getRequestHeaders(), new DownloadListener(requestMessage.getFilePath(), requestMessage.getFileName()) {
            @Override
            public void onFailure(Exception e) {
            	e.printStackTrace();
            	LogHelper.exception(TAG, e);
            	LogHelper.i(TAG, "-------------DownloadReuqest onFailure------------");
				LogHelper.i(TAG,"url=" + requestMessage.getUrl());
            	if (requestMessage.getCallback() == null) {
    				LogHelper.e(TAG, "callback is null!!!!");
    				return;
    			}
    			callbackError(requestMessage, e);
            }

            @Override
            public void onSuccess(File response) {
            	LogHelper.i(TAG, "-------------DownloadReuqest onSuccess------------");
				LogHelper.i(TAG,"url=" + requestMessage.getUrl());
            	if (requestMessage.getCallback() == null) {
    				LogHelper.e(TAG, "callback is null!!!!");
    				return;
    			}
            	try {
                	// A ClassCastException thrown by the callback is fed back into onFailure, so
                	// the caller gets an error instead of the exception escaping the listener.
                	requestMessage.getCallback().callbackSuccess(response);
				} catch (ClassCastException e) {
					//ClassCastException走外面的callbackError
					onFailure(e);
				}
            }
            
            @Override
            public void onUIProgress(Progress progress) {
                // Multiplying before dividing keeps the integer percent exact: 512 of 2048 bytes
                // gives 51200 / 2048 = 25.
                long progressInt = progress.getTotalBytes() > 0 ? progress.getCurrentBytes() * 100 / progress.getTotalBytes() : 0;
                LogHelper.i(TAG, "-------------DownloadReuqest onUIProgress------------");
				LogHelper.i(TAG,"url=" + requestMessage.getUrl());
                LogHelper.w(TAG, "progress:" + progressInt + "%");
            }
            
            @Override
            public void onUIStart() {
            	// Start and finish both pass the same URL, so the display shown here is the one
            	// that onUIFinish dismisses.
            	if (requestMessage != null && requestMessage.isShowProgress()) {
					showProgressIfNeed(requestMessage.getContext(), requestMessage.getUrl());
				}
            }
            
            @Override
            public void onUIFinish() {
            	if (requestMessage != null && requestMessage.isShowProgress()) {
            		dismissProgressIfNeed(requestMessage.getUrl());
				}
            }
        });

    }

}
