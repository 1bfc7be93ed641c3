/*
 * Network task listener that turns each request outcome into an NbModel and passes it to setModel
 * along with a ModelCallBackStatus of success, exception or timeout. When a Handler exists,
 * onFinish, onException and onTimeout post messages so the handling runs on the thread that called
 * getHandler; without one, the result is handled on the delivering thread. Live responses are
 * read, gunzipped when the entity declares gzip, and parsed by JsonParser. For cacheable actions
 * with a valid model, the text is also stored in the action history database. setModel is not
 * defined here, so subclasses must supply it.
 */
package com.baidu.shenbian.control;

import android.os.Handler;
import android.os.Message;

import com.baidu.net.ITaskListener;
import com.baidu.net.RequestAdapter;
import com.baidu.shenbian.actioncontroller.CacheHttpResponse;
import com.baidu.shenbian.actioncontroller.ModelCallBackStatus;
import com.baidu.shenbian.actioncontroller.RequestAdapterAndResponse;
import com.baidu.shenbian.activity.App;
import com.baidu.shenbian.dbcontroller.ActionHistoryController;
import com.baidu.shenbian.model.NbModel;
import com.baidu.shenbian.util.MyLog;
import com.baidu.shenbian.util.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

/**
 * 接受从服务器发送来的消息,通知发命令的view
 * 
 */
public abstract class ModelCallBack implements ITaskListener, IModelCallBack {
	/**
	 * Message codes for the three outcomes; each one is dispatched to one handleResponse overload.
	 */
	private static final int MSG_SET_MODEL = 1;
	private static final int MSG_SET_MODEL_EXCEPTION = 2;
	private static final int MSG_SET_MODEL_TIME_OUT = 3;
	private Handler mHandler;

	public ModelCallBack() {
		getHandler();
	}

	/**
	 * With shouldGetCache false no Handler is created, so results are handled synchronously on
	 * whichever thread delivers them.
	 */
	public ModelCallBack(boolean shouldGetCache, int hour) {
		if (shouldGetCache) {
			getHandler();
		}
	}

	/**
	 * The Handler binds to the calling thread's Looper, so this must be called on a thread that
	 * has one.
	 */
	public void getHandler() {
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_SET_MODEL:
					RequestAdapterAndResponse rar = (RequestAdapterAndResponse) msg.obj;
					handleResponse(rar);
					break;

				case MSG_SET_MODEL_EXCEPTION:
					Exception e = (Exception) msg.obj;
					handleResponse(e);
					break;

				case MSG_SET_MODEL_TIME_OUT:
					RequestAdapter r = (RequestAdapter) msg.obj;
					handleResponse(r);
					break;
				}
			};
		};
	}

	public void onStart(RequestAdapter requestAdapter) {
	}

	/**
	 * Cached responses skip HTTP parsing. On a live response, a ParseException or IOException
	 * is reported as a network exception through setModel.
	 */
	private void handleResponse(RequestAdapterAndResponse rar) {
		HttpResponse httpresponse = rar.httpResponse;
		RequestAdapter requestAdapter = rar.requestAdapter;
		NbAction nbAction = (NbAction) requestAdapter;

		NbModel nbModel;
		String httpType = nbAction.getActionHttpType();
		String url = nbAction.getUrl();
		// A cached response already holds the body text, so it is parsed directly and not stored
		// again.
		if (httpresponse instanceof CacheHttpResponse) {
			String resultInfo = ((CacheHttpResponse) httpresponse)
					.getmResultInfo();
			nbModel = JsonParser.parse(resultInfo, requestAdapter);
			setModel(nbModel,new ModelCallBackStatus(ModelCallBackStatus.STATUS_GET_RESULT_OK));
		} else {
			String resultInfo=null;
			// A null live response ends here without any setModel call.
			if(null!=httpresponse){
				try {
					HttpEntity entity = httpresponse.getEntity();
					// Only an explicit gzip encoding takes the manual path; other or absent
					// encodings go through EntityUtils.toString.
					if((null!=entity.getContentEncoding())){
						String ContentEncoding = entity.getContentEncoding().getValue();
						if(!Util.isEmpty(ContentEncoding)&&ContentEncoding.equals("gzip")){
							InputStream in = entity.getContent();
							byte[] r_data = new byte[1000];
							int len = 0;
							int all = 0;
							byte[] d = new byte[0];
							// Each chunk read is appended by growing d, so d ends up holding every
							// compressed byte of the body.
							while( (len = in.read(r_data)) != -1){
								all += len;
								byte[] temp = new byte[d.length+len];
								System.arraycopy(d, 0, temp, 0, d.length);
								System.arraycopy(r_data, 0, temp, d.length, len);
								d=temp;
							}
							// An empty gzip body leaves resultInfo null, which JsonParser treats
							// as an empty string.
							if(d.length>0){
								ByteArrayOutputStream out = new ByteArrayOutputStream();                     
								ByteArrayInputStream in1 = new ByteArrayInputStream(d);
								try {
									// A decompression failure is only printed; whatever reached
									// out is still decoded as UTF-8, possibly an empty string.
									Util.decompress(in1, out);
								} catch (Exception e) {
									e.printStackTrace();
								}
								byte[] nb = out.toByteArray();
								resultInfo = new String(nb,0,nb.length,"UTF-8");
							}
						}else{
							resultInfo = EntityUtils.toString(entity);
							MyLog.i("ModelCallBack--"+ContentEncoding+"--normal:::::", resultInfo.getBytes().length+"");
						}
					}else{
						resultInfo = EntityUtils.toString(entity);
					}
					if (!Util.isEmpty(httpType)&&!Util.isEmpty(resultInfo)){	
						MyLog.e("ModelCallBack>>"+httpType+">>"+nbAction.getActionPageInfo(), resultInfo);
					}
					if((!Util.isEmpty(resultInfo)) &&( nbAction.getActionPageInfo()=="addPhoto")){
						com.baidu.shenbian.activity.App.sJsonData=resultInfo;
					}
					
					// For ADD_SHOP, one leading character before the opening brace is dropped so
					// the text can parse as JSON; only a single character is removed.
					if(nbAction.getActionPageInfo().equals(NbAction.ADD_SHOP) && !Util.isEmpty(resultInfo))
					{
						if(resultInfo.indexOf("{")!=0)
							resultInfo=resultInfo.substring(1,resultInfo.length());
					}
					nbModel = JsonParser.parse(resultInfo, requestAdapter);
					// Only valid models of cacheable actions are written to history, keyed by page
					// info and URL, with the raw response text.
					if (nbModel.isRightModel()
							&& NbActionController.isCache(nbAction)) {
						ActionHistoryController ahc = new ActionHistoryController(
								App.getContext());
						ahc.insertHistory(nbAction.getActionPageInfo(), url,
								resultInfo);
						ahc.closeDB();
					}
					setModel(nbModel,new ModelCallBackStatus(ModelCallBackStatus.STATUS_GET_RESULT_OK));
				} catch (ParseException e) {
					e.printStackTrace();
					handleResponse(e);
				} catch (IOException e) {
					e.printStackTrace();
					handleResponse(e);
				}
			}
		}
	}

	@Override
	public void onFinish(RequestAdapter requestAdapter, HttpResponse httpresponse) {
		// 有Handler时交给Handler所在线程处理，否则直接处理
		RequestAdapterAndResponse rar = new RequestAdapterAndResponse();
		rar.requestAdapter = requestAdapter;
		rar.httpResponse = httpresponse;
		if (mHandler != null) {
			mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_MODEL, rar));
		} else {
			handleResponse(rar);
		}
	}

	@Override
	public void onCancel(RequestAdapter requestAdapter) {
	}

	@Override
	public void onUpdate(RequestAdapter requestAdapter,
			HttpResponse httpresponse, byte[] s) {
	}

	@Override
	public void onException(RequestAdapter requestAdapter, Exception e) {
		e.printStackTrace();
		if (mHandler != null) {
			mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_MODEL_EXCEPTION,
					e));
		} else {
			handleResponse(e);
		}
	}

	/**
	 * Builds an error model with code -1 and the network-exception message and reports it with the
	 * exception status; the exception itself is not inspected.
	 */
	public void handleResponse(Exception e) {
		NbModel model = new NbModel();
		model.setErrNo(-1);
		model.setErrMsg("网络异常");
		setModel(model,new ModelCallBackStatus(ModelCallBackStatus.STATUS_GET_RESULT_EXCEPTION));
	}

	@Override
	public void onTimeout(RequestAdapter requestAdapter) {
		if (mHandler != null) {
			mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_MODEL_TIME_OUT,
					requestAdapter));
		} else {
			handleResponse(requestAdapter);
		}
	}

	/**
	 * Same shape for timeouts: code -1, the network-timeout message and the timeout status.
	 */
	public void handleResponse(RequestAdapter requestAdapter) {
		NbModel model = new NbModel();
		model.setErrNo(-1);
		model.setErrMsg("网络超时");
		setModel(model,new ModelCallBackStatus(ModelCallBackStatus.STATUS_GET_RESULT_TIME_OUT));
	}

}
