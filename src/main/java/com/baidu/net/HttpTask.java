/*
 * Runs one RequestAdapter's request on a freshly configured DefaultHttpClient, either on the
 * caller's thread or on a thread of its own. The async path, asyncConnect into execute(true),
 * reports start, streamed data or finish, timeout and exception to the adapter's listeners and
 * then to the NetContext task scheduler. The sync path, syncConnect, reports nothing and returns
 * the buffered response. cancelTask may come from another thread: it sets the volatile flag,
 * aborts the current request and fires onCancel. execute checks that flag before connecting,
 * between reads and before reporting.
 */
package com.baidu.net;

import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * @brief HttpTask
 * @details
 * 在一个HttpClient上执行一个RequestAdapter的请求，同步或异步。
 * 异步时在自己的线程里运行，并把开始、数据、完成、取消、超时、异常通知给
 * RequestAdapter的监听者，然后通知任务管理对象，使其空出运行位置。
 */
public class HttpTask {

	private NetContext mNetContext;
	private RequestAdapter mRequestAdapter;
	private HttpUriRequest mRequest;
	private Thread mThread;
	/**
	 * Volatile because cancelTask writes it on one thread while the worker thread polls it inside
	 * execute.
	 */
	private volatile boolean mIsCanceled = false;

	public HttpTask(NetContext netContext, RequestAdapter requestAdapter) {
		mNetContext = netContext;
		mRequestAdapter = requestAdapter;
	}

	public RequestAdapter getRequestAdapter() {
		return mRequestAdapter;
	}

	/**
	 * 在新线程中执行请求。
	 * @return false表示任务已开始过或已取消
	 */
	public synchronized boolean asyncConnect() {
		// mThread is never cleared, so a task can be started asynchronously at most once, and
		// never after a cancel.
		if(mThread != null || mIsCanceled) {
			return false;
		}
		mThread = new Thread("HttpTask") {
			@Override
			public void run() {
				execute(true);
			}
		};
		mThread.start();
		return true;
	}

	/**
	 * 在调用线程中执行请求，返回响应（实体已读入内存），失败时返回null。
	 */
	public HttpResponse syncConnect() {
		return execute(false);
	}

	/**
	 * 中止请求并通知监听者onCancel；任务管理对象自己移除被取消的任务，因此不再通知它。
	 */
	public void cancelTask() {
		synchronized(this) {
			if(mIsCanceled) {
				return;
			}
			mIsCanceled = true;
		}
		// Read into a local because the worker thread sets mRequest; if it is still null, execute
		// stops at its own cancel check after building the request.
		HttpUriRequest request = mRequest;
		if(request != null) {
			request.abort();
		}
		for(ITaskListener listener: listeners()) {
			listener.onCancel(mRequestAdapter);
		}
	}

	/**
	 * Snapshot taken under the adapter's lock, so listeners can be added while a notification loop
	 * is running.
	 */
	private List<ITaskListener> listeners() {
		synchronized(mRequestAdapter) {
			return new ArrayList<ITaskListener>(mRequestAdapter.getTaskListener());
		}
	}

	/**
	 * Every execution gets its own client with the ConfigManager values of that moment; a later
	 * config change affects only tasks run after it.
	 */
	private DefaultHttpClient createClient() {
		ConfigManager config = mNetContext.getConfigManager();
		DefaultHttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		HttpProtocolParams.setVersion(params, config.getHttpVersion());
		HttpProtocolParams.setContentCharset(params, config.getCharset());
		HttpProtocolParams.setUseExpectContinue(params, config.isUseExpectContinue());
		HttpConnectionParams.setConnectionTimeout(params, config.getConnectionTimeout());
		HttpConnectionParams.setSoTimeout(params, config.getSocketTimeout());
		return client;
	}

	private HttpResponse execute(boolean notify) {
		HttpResponse response = null;
		DefaultHttpClient client = createClient();
		// Only the async path reports to the scheduler, so scheduler is null on the sync path and
		// is used only behind notify checks.
		ITaskListener scheduler = notify ? mNetContext.getTaskScheduler() : null;
		try {
			if(notify) {
				for(ITaskListener listener: listeners()) {
					listener.onStart(mRequestAdapter);
				}
			}
			mRequestAdapter.getClientBeforeConnect(client);
			mRequest = mRequestAdapter.getHttpUriRequest();
			if(mIsCanceled) {
				return null;
			}
			response = client.execute(mRequest);
			mRequestAdapter.getClientAfterConnect(client);
			HttpEntity entity = response.getEntity();
			if(entity != null) {
				if(notify && mRequestAdapter.isReceiveUpdate()) {
					InputStream in = entity.getContent();
					// Streaming mode: each read is copied into an array of exactly its length, so
					// listeners may keep it while the buffer is reused; with getByteLength 1024, a
					// 300-byte read yields a 300-byte array. A cancel ends the loop between reads.
					byte[] buffer = new byte[mRequestAdapter.getByteLength()];
					int len;
					while(!mIsCanceled && (len = in.read(buffer)) != -1) {
						byte[] bytes = new byte[len];
						System.arraycopy(buffer, 0, bytes, 0, len);
						for(ITaskListener listener: listeners()) {
							listener.onUpdate(mRequestAdapter, response, bytes);
						}
					}
					in.close();
				} else {
					// Otherwise the whole body is read into memory, so the response stays readable
					// after the connection manager is shut down in finally.
					response.setEntity(new BufferedHttpEntity(entity));
				}
			}
			if(notify && !mIsCanceled) {
				for(ITaskListener listener: listeners()) {
					listener.onFinish(mRequestAdapter, response);
				}
				scheduler.onFinish(mRequestAdapter, response);
			}
		} catch(Exception e) {
			response = null;
			if(notify && !mIsCanceled) {
				// A timeout is recognized by exception type, or by an InterruptedIOException whose
				// message contains "timed out"; every other exception goes to onException.
				boolean timeout = e instanceof ConnectTimeoutException || e instanceof SocketTimeoutException
						|| (e instanceof InterruptedIOException && e.getMessage() != null
								&& e.getMessage().contains("timed out"));
				for(ITaskListener listener: listeners()) {
					if(timeout) {
						listener.onTimeout(mRequestAdapter);
					} else {
						listener.onException(mRequestAdapter, e);
					}
				}
				if(timeout) {
					scheduler.onTimeout(mRequestAdapter);
				} else {
					scheduler.onException(mRequestAdapter, e);
				}
			}
		} finally {
			// Runs on every path, including the early return for a canceled task, releasing the
			// client's connections.
			client.getConnectionManager().shutdown();
		}
		return response;
	}
}
