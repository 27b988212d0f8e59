/*
 * A single shared bus passes Message2 objects to its registered listeners in the order they
 * registered. It stops at the first listener whose handle returns true. Register, unregister,
 * clear and dispatch are each posted to one Handler, so they run one after another on that
 * Handler's thread. A registration made before a dispatch is therefore in place when that dispatch
 * runs.
 */
package com.melvivan.utman.drag.bus;

import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class MessageBus {
	private static final String TAG = "a";
	private static  MessageBus instance = null;
	private List<MessageListener> listeners = new ArrayList<>();
	private Handler handler;
	private MessageBus() {
		// A Handler built with no arguments binds to the looper of the thread that first calls
		// getInstance, so that thread must have a looper.
		handler = new Handler();
	}

	/**
	 * 获取单例
	 */
	public static MessageBus getInstance() {
		if (instance == null) {
			instance = new MessageBus();
		}
		return instance;
	}

	public void dispatch(final Message2 message) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (MessageListener listener : listeners) {
					// Once a listener returns true the loop ends, and listeners registered after
					// it never see this message.
					if(listener.handle(message)){ //只通知到被拦截点
						return;
					}
				}
			}
		});

	}

	public static class Message2 {
		public int what;
		public Bundle data;
		public Object event;


		@Override
		public String toString() {
			return "what:" +what + " data" +data + " event:" +event ;
		}
	}

	public void register(final MessageListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// A listener that is already in the list is not added again, so registering it
				// twice still gets it one call per dispatch.
				if(!listeners.contains(listener)) {
					listeners.add(listener);
				}
			}
		});

	}

	public void unregister(final MessageListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(listeners.contains(listener)) {
					listeners.remove(listener);
				}
			}
		});
	}

	public void clear() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(listeners != null){
					listeners.clear();
				}

			}
		});
	}

	public interface MessageListener {
		/**
		 * @return true 表示本事件被拦截
		 */
		boolean handle(Message2 message);
	}
}
