package com.baidu.share;

import android.content.Context;

import java.util.ArrayList;

/**
 * 数据共享入口（单例），负责监听器的注册与数据的发送。
 */
public class ShareAssistant {
    /**
     * Created with the instance, so listeners can be registered before any event arrives; destroy
     * only clears it and never replaces it.
     */
    private ListenerRegistry registry = new ListenerRegistry();

    private ShareSender sender = null;

    private static ShareAssistant instance = null;

    /**
     * The context is only used on the first call; later calls return the existing instance and
     * ignore their argument, so a null context then does not throw.
     */
    public static synchronized ShareAssistant getInstance(Context context) {
        if (instance == null) {
            instance = new ShareAssistant(context);
        }
        return instance;
    }


    /**
     * 加载本地库；
     */
    static {
        // Runs once when the class is first loaded, before any instance exists; a missing native
        // library fails the class load here.
        System.loadLibrary("share");
    }

    /**
     * 初始化数据接收者对象时，需要指定应用上下文；
     *
     * @param context Context 应用上下文；
     */
    private ShareAssistant(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        }
        sender = new ShareSender(context);
    }

    /**
     * 在外部需显示调用此函数完成逆初始化操作，
     * 包括清空已注册的监听器以及释放上下文等资源。
     */
    public void destroy() {
        if (registry != null) {
            registry.clearListeners();
        }
        if (sender != null) {
            sender.releaseContext();
        }
        Crypto.release();
        // Once cleared, the next getInstance builds a new instance with a new registry, so
        // listeners registered on the old one no longer receive events.
        instance = null;
    }

    /**
     * Dispatch share event.
     */
    final void dispatchEvent(ShareModel event) {
        ListenerRegistry reg = registry;
        reg.dispatchEvent(event);
    }

    public boolean unRegistListener(IShareListener listener) {
        return registry.removeListener(listener);
    }

    /**
     * 在外部代码接收数据之前，首先注册响应事件监听（排除重复）。
     *
     * @param listener IShareListener 事件监听器；
     */
    public boolean registListener(IShareListener listener) {
        return registry.addListener(listener);
    }

    /**
     * share from source package to all receivers
     *
     * @param shareModel {@code ShareModel}
     * @return whether success to start share intent
     */
    public boolean share(ShareModel shareModel) {
        return sender.share(shareModel);
    }

    /**
     * share from source package to list of target packages.
     * <p/>
     * all receivers: list=null
     * <p/>
     * only the listed packages: list != null
     *
     * @param shareModel {@code ShareModel}
     * @param list       target package names
     * @return whether success to start share intent
     */
    public boolean share(ShareModel shareModel, ArrayList list) {
        // A null list sends to every receiver; a non-null list, even an empty one, sends a target
        // field.
        return sender.shareToTargets(shareModel, list);
    }
}
