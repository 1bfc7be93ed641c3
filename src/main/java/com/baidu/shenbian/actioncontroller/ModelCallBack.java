/*
 * Receives network task events and, when a Handler exists, reposts them to the thread that built
 * the callback. Each outcome is turned into a BaseModel passed to setModel with a status: 1 for a
 * parsed response or offline cache, 2 for an exception, 3 for a timeout. Responses are decoded
 * (gzip read by hand), parsed through JsonParser, and stored in the file cache when a GET request
 * yields a correct model. onNetError reads that cache back under the same getClearUrl key.
 */
package com.baidu.shenbian.actioncontroller;

import android.os.Handler;
import android.os.Message;

import com.baidu.net.ITaskListener;
import com.baidu.net.RequestAdapter;
import com.baidu.shenbian.actioncontroller.action.BaseAction;
import com.baidu.shenbian.activity.App;
import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.NetErrorModel;
import com.baidu.shenbian.util.FileCacheHelper;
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

public abstract class ModelCallBack implements ITaskListener, IModelCallBack {

	private static final String TAG = "ModelCallBack";

	/**
	 * Message codes that handleMessage uses to pick which handleResponse overload to run.
	 */
	private static final int MSG_SET_MODEL = 1;
	private static final int MSG_SET_MODEL_EXCEPTION = 2;
	private static final int MSG_SET_MODEL_TIME_OUT = 3;

	/**
	 * Null when the two-argument constructor is given false; the event methods then call
	 * handleResponse directly on the thread that reports the event.
	 */
	private Handler mHandler;

	/**
	 * new Handler() binds to the current thread's Looper, so this constructor must run on a thread
	 * that has one, such as the main thread, or it throws.
	 */
	public ModelCallBack() {
		getHandler();
	}

	/**
	 * The int argument is ignored; only the boolean decides whether a Handler is created.
	 */
	public ModelCallBack(boolean getHandler, int notUsed) {
		if(getHandler){
			getHandler();
		}
	}
	
	public void getHandler(){
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_SET_MODEL:
					RequestAdapterAndResponse response = (RequestAdapterAndResponse) msg.obj;
					handleResponse(response);
					break;

				case MSG_SET_MODEL_EXCEPTION:
					ExceptionMessage message = (ExceptionMessage) msg.obj;
					handleResponse(message.requestAdapter, message.exception);
					break;
				case MSG_SET_MODEL_TIME_OUT:
					RequestAdapter r = (RequestAdapter) msg.obj;
					handleResponse(r);
					break;
				default:
					break;
				}
			}
		};
	}
	

	/**
	 * Pairs the adapter and the exception so both fit into a single Message.obj.
	 */
	class ExceptionMessage {
		RequestAdapter requestAdapter;
		Exception exception;

		public ExceptionMessage(RequestAdapter requestAdapter,
				Exception exception) {
			this.requestAdapter = requestAdapter;
			this.exception = exception;
		}
	}


	@Override
	public void onStart(RequestAdapter requestAdapter) {

	}
	
	/**
	 * Runs on the calling thread without going through the Handler. It replays cached text for the
	 * same getClearUrl key that handleResponse writes, and otherwise delivers a NetErrorModel;
	 * both cases use status 1.
	 */
	@Override
	public void onNetError(BaseAction action){
		String url = action.getClearUrl();
		String cache = FileCacheHelper.getFileCacheHelper().getCache(url);
		
		if(!Util.isEmpty(cache)){
			MyLog.e(TAG, "offline cache: " + cache);
			BaseModel model = JsonParser.parse(cache, action);
			setModel(model,  new ModelCallBackStatus(1), action);
		}else{
			BaseModel model = new NetErrorModel();
			setModel(model, new ModelCallBackStatus(1), action);
		}
	}
	
	/**
	 * 处理Response
	 */
	private void handleResponse(RequestAdapterAndResponse rar){
		
		// A cached response is parsed directly and never rewritten to the cache. A null response
		// returns without calling setModel, so the listener gets no result at all.
		HttpResponse httpresponse = rar.httpResponse;
		RequestAdapter requestAdapter = rar.requestAdapter;
		
		BaseAction action = (BaseAction) requestAdapter;
		String debugTag = action.getActionHttpType();
		
		String url = action.getClearUrl();
		if(httpresponse instanceof CacheHttpResponse) {
			String jsonData = ((CacheHttpResponse)httpresponse).getmResultInfo();
			BaseModel model = JsonParser.parse(jsonData, requestAdapter);
			if (action.getStartRequestTime() != null) {
				App.SESSION_NETWORK_TIME.add(action.geStatisticsUrl(), System.currentTimeMillis() - action.getStartRequestTime(), Util.getConnectType(App.getContext()));
			}
			setModel(model, new ModelCallBackStatus(1), action);
			return;
		}
		
		if (httpresponse == null) {
			return;
		}
		
		try {
			String jsonData = null;
            String ContentEncoding = "";
			HttpEntity entity = httpresponse.getEntity();
            
            // The gzip body is read in 1000-byte chunks into a growing array and then
            // decompressed. If decompression throws, whatever text was produced is still parsed;
            // an empty body leaves jsonData null.
            if(entity.getContentEncoding() != null)
            {
            	ContentEncoding = entity.getContentEncoding().getValue();
                if(!Util.isEmpty(ContentEncoding) && ContentEncoding.equals("gzip"))
                {
                    InputStream is = entity.getContent();
                    byte[] r_data = new byte[1000];
                    byte[] d = new byte[0];
                    int actual = 0;
                    // Each read allocates an array of the combined length and copies the earlier
                    // bytes and the new chunk into it.
                    while((actual = is.read(r_data)) != -1) {
                        byte[] temp = new byte[d.length + actual];
                        System.arraycopy(d, 0, temp, 0, d.length);
                        System.arraycopy(r_data, 0, temp, d.length, actual);
                        d = temp;
                    }
                    if (d.length > 0)
                    {
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        ByteArrayInputStream bis = new ByteArrayInputStream(d);

                        try
                        {
                            Util.decompress(bis, bos);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        
                        byte nb[] = bos.toByteArray();
                        jsonData = new String(nb, 0, nb.length, "UTF-8");
                    }
                        
                }
                else
                {
                    // A non-gzip declared encoding uses the entity's own charset, which
                    // EntityUtils falls back to ISO-8859-1 when none is declared; with no encoding
                    // header the fallback at the else branch is UTF-8.
                    jsonData = EntityUtils.toString(entity);
                }
            }
            else
            {
                jsonData = EntityUtils.toString(entity,"UTF-8");
            }
			
			/// 仅供开发测试的log
            if (!Util.isEmpty(debugTag) && !Util.isEmpty(jsonData)) {
                MyLog.e("ModelCallBack>>" + debugTag + ">>" + action.getActionPageInfo(), jsonData);
            }
            if(!Util.isEmpty(jsonData)){
                if (action.getActionPageInfo()=="addPhoto")
                    App.sJsonData=jsonData;
            }
            
            // add_shop的返回数据不以"{"开头时去掉首字符
            if(action.getActionPageInfo().equals(BaseAction.ADD_SHOP) && jsonData != null && jsonData.indexOf("{") != 0){
                jsonData = jsonData.substring(1, jsonData.length());
            }
            
            // Records the time since the request started, under the statistics URL and the current
            // connection type.
            if (action.getStartRequestTime() != null) {
                App.SESSION_NETWORK_TIME.add(action.geStatisticsUrl(), System.currentTimeMillis() - action.getStartRequestTime(), Util.getConnectType(App.getContext()));
            }
			
			BaseModel model = JsonParser.parse(jsonData, requestAdapter);
			
			// Only correct models from GET requests are cached, so onNetError never replays an
			// error response or a non-GET result.
			if(model.isRightModel() && action.isGetRequest())
			{
				FileCacheHelper.getFileCacheHelper().setCache(url, jsonData);
			}
			
			setModel(model, new ModelCallBackStatus(1), action);
        } catch (ParseException e) {
            e.printStackTrace();
            handleResponse(requestAdapter, e);
        } catch (IOException e) {
            e.printStackTrace();
            handleResponse(requestAdapter, e);
        }
	}
	
	/**
	 * Both objects are wrapped together so one MSG_SET_MODEL message carries them to
	 * handleResponse.
	 */
	@Override
	public void onFinish(RequestAdapter requestAdapter, HttpResponse httpresponse) {
		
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

	/**
	 * The trace is printed on the reporting thread before the exception is reposted or handled
	 * directly.
	 */
	@Override
	public void onException(RequestAdapter requestAdapter, Exception e) {
		e.printStackTrace();

		if (mHandler != null) {
			ExceptionMessage exceptionMessage = new ExceptionMessage(requestAdapter, e);
			mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_MODEL_EXCEPTION, exceptionMessage));
		} else {
			handleResponse(requestAdapter, e);
		}

	}

	/**
	 * Builds an error model with errNo -1, records timing under getUrl when a start time exists,
	 * and delivers it with status 2.
	 */
	public void handleResponse(RequestAdapter requestAdapter, Exception e) {

		BaseModel model = new BaseModel();
		model.setErrNo(-1);
		model.setErrMsg("网络异常");
		
		BaseAction action = (BaseAction) requestAdapter;
		
		if (action.getStartRequestTime() != null) {
			App.SESSION_NETWORK_TIME.add(action.getUrl(), System.currentTimeMillis() - action.getStartRequestTime(), Util.getConnectType(App.getContext()));
		}
		setModel(model, new ModelCallBackStatus(2), action);
	}

	@Override
	public void onUpdate(RequestAdapter requestAdapter, HttpResponse response, byte[] data) {

	}

	/**
	 * Reposts to the Handler thread when there is one; otherwise the timeout model is built right
	 * here.
	 */
	@Override
	public void onTimeout(RequestAdapter requestAdapter) {

		if (mHandler != null) {
			mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_MODEL_TIME_OUT, requestAdapter));
		} else {
			handleResponse(requestAdapter);
		}
	}

	/**
	 * Timeout result with errNo -1 and status 3; unlike the exception path, no network timing is
	 * recorded.
	 */
	public void handleResponse(RequestAdapter requestAdapter) {

		BaseModel model = new BaseModel();
		model.setErrNo(-1);
		model.setErrMsg("网络超时");
		setModel(model, new ModelCallBackStatus(3), requestAdapter);

	}

}
