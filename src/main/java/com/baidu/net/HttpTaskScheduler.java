/*
 * Runs HTTP requests as HttpTask objects, either directly through syncConnect or through
 * asyncConnect under a concurrency limit read from the ConfigManager of the shared NetContext.
 * asyncConnect starts a task at once while the running list is below the limit, or when the limit
 * is zero or less, which means unlimited; otherwise it appends the task to a FIFO waiting list.
 * When a running task ends, through the ITaskListener callbacks or cancel, it leaves the running
 * list and startNextTask promotes the head of the waiting list. Raising the limit through
 * onChangeConcurrentCount starts more waiting tasks. List changes are reported to
 * ISchedulerListener objects, and all list access happens under the scheduler's lock.
 */
package com.baidu.net;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;

public class HttpTaskScheduler implements ITaskListener, IConfigListener {
	
	/* private class SchedulerNotifier */
	
	private class SchedulerNotifier {
		
		/**
		 * Registered listeners in insertion order. Add and remove lock the notifier, but the
		 * notify methods do not take that lock. They call listeners on the caller's thread, which
		 * in this class always holds the scheduler's lock.
		 */
		private ArrayList<ISchedulerListener> mSchedulerListeners = new ArrayList<ISchedulerListener>();
		
		/**
		 * Rejects null and a listener already present, returning false; otherwise appends it.
		 */
		public synchronized boolean addSchedulerListener(ISchedulerListener listener) {
			if(listener == null) {
				return false;
			}
			if(mSchedulerListeners.contains(listener)) {
				return false;
			}
			return mSchedulerListeners.add(listener);
		}
		
		synchronized boolean removeSchedulerListener(ISchedulerListener listener) {
			return mSchedulerListeners.remove(listener);
		}
		
		void onRunningListUpdate() {
			for(ISchedulerListener listener: mSchedulerListeners) {
				listener.onRunningListUpdate();
			}
		}
		
		void onWaitingListUpdate() {
			for(ISchedulerListener listener: mSchedulerListeners) {
				listener.onWaitingListUpdate();
			}
		}
	}
	
	/* private data */
	
	private NetContext mNetContext = null;

	/**
	 * Tasks whose asyncConnect returned true and that have not yet ended or been cancelled. Its
	 * size is what the concurrency limit is compared against.
	 */
	private ArrayList<HttpTask> mRunningTasks = new ArrayList<HttpTask>();
	/**
	 * Tasks queued because the limit was reached, promoted strictly from index 0 so earlier
	 * requests start first; tasks here were never started.
	 */
	private ArrayList<HttpTask> mWaitingTasks = new ArrayList<HttpTask>();
	
	private SchedulerNotifier mSchedulerNotifier = new SchedulerNotifier();
	
	/* constructor */
	
	public HttpTaskScheduler(NetContext netContext) {
		mNetContext = netContext;
		// Registering makes onChangeConcurrentCount receive limit changes. getConfigManager must
		// already return a manager here, which NetContext ensures by creating it before the
		// scheduler.
		mNetContext.getConfigManager().addConfigListener(this);
	}
	
	/* sync/async connect */
	
	public synchronized HttpResponse syncConnect(RequestAdapter requestAdapter) {
		HttpResponse httpResponse = null;
		// A null adapter yields null. The task built here is never added to either list, so it
		// neither counts toward nor waits for the limit, though the call holds the scheduler's
		// lock for as long as httpTask.syncConnect takes.
		if(requestAdapter != null) {
			HttpTask httpTask = new HttpTask(mNetContext, requestAdapter);
			httpResponse = httpTask.syncConnect();
		}
		return httpResponse;
	}
	
	/* running/waiting adapters */
	
	public synchronized ArrayList<RequestAdapter> getRunningRequestAdapters() {
		// Builds a fresh list of adapters in start order, so the caller can change it without
		// touching the scheduler's state.
		ArrayList<RequestAdapter> list = new ArrayList<RequestAdapter>();
		for(HttpTask httpTask: mRunningTasks) {
			list.add(httpTask.getRequestAdapter());
		}
		return list;
	}
	
	public synchronized ArrayList<RequestAdapter> getWaitingRequestAdapters() {
		ArrayList<RequestAdapter> list = new ArrayList<RequestAdapter>();
		for(HttpTask httpTask: mWaitingTasks) {
			list.add(httpTask.getRequestAdapter());
		}
		return list;
	}

	public synchronized boolean asyncConnect(RequestAdapter requestAdapter) {
		boolean isSuccess = false;
		if(requestAdapter != null) {
			// Example: with a limit of 3 and 3 tasks running, a fourth request goes to the waiting
			// list and the call still returns true. With a limit of 0 or less, every request
			// starts at once.
			int concurrentCount = mNetContext.getConfigManager().getConcurrentCount();
			final HttpTask httpTask = new HttpTask(mNetContext, requestAdapter);
			if(concurrentCount > 0) {
				if(concurrentCount > mRunningTasks.size()) {
					// If asyncConnect fails, the task is dropped rather than queued, and false is
					// returned.
					if((isSuccess = httpTask.asyncConnect()) == true) {
						mRunningTasks.add(httpTask);
						mSchedulerNotifier.onRunningListUpdate();
					}
				} else {
					isSuccess = mWaitingTasks.add(httpTask);
					if(isSuccess == true) {
						mSchedulerNotifier.onWaitingListUpdate();
					}
				}
			} else {
				if((isSuccess = httpTask.asyncConnect()) == true) {
					mRunningTasks.add(httpTask);
					mSchedulerNotifier.onRunningListUpdate();
				}
			}
		}
		return isSuccess;
	}
	
	public synchronized boolean cancel(RequestAdapter requestAdapter) {
		boolean bSuccess = false;
		if(requestAdapter != null) {
			boolean isCanceled = false;
			// The loop breaks right after removing the match, because continuing a for-each over a
			// list just modified would throw ConcurrentModificationException.
			for(HttpTask httpTask: mRunningTasks) {
				if(httpTask.getRequestAdapter().equals(requestAdapter)) {
					httpTask.cancelTask();
					// Removing before startNextTask runs makes the freed slot visible to its limit
					// check.
					mRunningTasks.remove(httpTask);
					isCanceled = true;
					bSuccess = true;
					startNextTask();
					mSchedulerNotifier.onRunningListUpdate();
					break;
				}
			}
			if(!isCanceled) {
				// A waiting task was never started, so it is only removed, with no cancelTask call
				// and no promotion. An adapter found in neither list gives false.
				for(HttpTask httpTask: mWaitingTasks) {
					if(httpTask.getRequestAdapter().equals(requestAdapter)) {
						isCanceled = true;
						bSuccess = true;
						mWaitingTasks.remove(httpTask);
						mSchedulerNotifier.onWaitingListUpdate();
						break;
					}
				}
			}
		}
		return bSuccess;
	}
	
	/* ITaskListener */
	
	@Override
	public void onUpdate(RequestAdapter requestAdapter, HttpResponse httpResponse,
			byte[] bytes) {
	}

	@Override
	public void onStart(RequestAdapter requestAdapter) {
	}

	/**
	 * Timeout, finish, exception and cancel all end a task the same way, freeing its slot through
	 * handleTaskFinish.
	 */
	@Override
	public void onTimeout(RequestAdapter requestAdapter) {
		handleTaskFinish(requestAdapter);
	}

	@Override
	public void onFinish(RequestAdapter requestAdapter, HttpResponse response) {
		handleTaskFinish(requestAdapter);
	}

	@Override
	public void onException(RequestAdapter requestAdapter, Exception e) {
		handleTaskFinish(requestAdapter);
	}

	@Override
	public void onCancel(RequestAdapter requestAdapter) {
		handleTaskFinish(requestAdapter);
	}

	/**
	 * The caller must hold the scheduler's lock, and both callers are synchronized. Promotes at
	 * most one waiting task, when the limit is zero or less or above the running count. Returns
	 * true only if that task started; a task whose asyncConnect fails is discarded. This method
	 * sends only the waiting-list notice, and callers send the running-list one.
	 */
	private boolean startNextTask() {
		boolean isUpdate = false;
		int concurrentCount = mNetContext.getConfigManager().getConcurrentCount();
		if(mWaitingTasks.size() > 0 && (concurrentCount <= 0 || concurrentCount > mRunningTasks.size())) {
			HttpTask nextTask = mWaitingTasks.remove(0);
			mSchedulerNotifier.onWaitingListUpdate();
			if((isUpdate = nextTask.asyncConnect())) {
				mRunningTasks.add(nextTask);
			}
		}
		return isUpdate;
	}
	
	/**
	 * Matches the adapter by identity, where cancel uses equals. If no running task holds it,
	 * nothing is removed, but a waiting task may still be promoted; the running-list notice goes
	 * out only if something changed.
	 */
	private synchronized void handleTaskFinish(RequestAdapter requestAdapter) {
		boolean isUpdate = false;
		for(HttpTask httpTask: mRunningTasks) {
			if(httpTask.getRequestAdapter() == requestAdapter) {
				mRunningTasks.remove(httpTask);
				isUpdate = true;
				break;
			}
		}
		isUpdate |= startNextTask();
		if(isUpdate) {
			mSchedulerNotifier.onRunningListUpdate();
		}
	}
	
	public boolean addSchedulerListener(ISchedulerListener listener) {
		return mSchedulerNotifier.addSchedulerListener(listener);
	}
	
	public boolean removeSchedulerListener(ISchedulerListener listener) {
		return mSchedulerNotifier.removeSchedulerListener(listener);
	}
	
	@Override
	public void onChangeVersion(HttpVersion httpVersion) {
	}

	@Override
	public void onChangeUseExpectContinue(boolean isUsed) {
	}

	@Override
	public void onChangeCharset(String charset) {
	}
	
	@Override
	public synchronized void onChangeConcurrentCount(int count) {
		// A limit of zero or less means unlimited, so every waiting task is started and the
		// waiting list emptied. Tasks whose asyncConnect fails are dropped. Both notices fire even
		// when nothing was waiting.
		if(count <= 0) {
			for(HttpTask httpTask: mWaitingTasks) {
				if(httpTask.asyncConnect()) {
					mRunningTasks.add(httpTask);
				}
			}
			mWaitingTasks.clear();
			mSchedulerNotifier.onRunningListUpdate();
			mSchedulerNotifier.onWaitingListUpdate();
		} else {
			int runningTaskCount = mRunningTasks.size();
			int waitingTaskCount = mWaitingTasks.size();
			// Lowering the limit stops no running task. The surplus shrinks only as tasks finish,
			// since startNextTask promotes nothing until the running count drops below the limit.
			if(count > runningTaskCount) {
				int diff = count - runningTaskCount;
				// start no more tasks than are waiting or than the new limit allows
				int num = diff < waitingTaskCount ? diff : waitingTaskCount;
				// Example: a limit raised to 5 with 2 running and 1 waiting gives diff 3 and num
				// 1, so one task is promoted.
				for(int i = 0; i < num; ++i) {
					HttpTask httpTask = mWaitingTasks.remove(0);
					if(httpTask.asyncConnect()) {
						mRunningTasks.add(httpTask);
					}
				}
				if(num > 0) {
					mSchedulerNotifier.onRunningListUpdate();
					mSchedulerNotifier.onWaitingListUpdate();
				}
			}
		}
	}

	@Override
	public void onChangeConnectTimeout(int connectTimeout) {
		
	}

	@Override
	public void onChangeSocketTimeout(int socketTimeout) {
		
	}
	
}
