/*
 * Runs one account request at a time against a remote service: a request method claims the static
 * callbackHandler, binds the token or app-code service, and starts a worker thread. The worker
 * waits on lock until the matching ServiceConnection stores the binder and notifies. It then calls
 * the fetch method for its request type with the caller's package name, unbinds, and posts the
 * resulting UserEntity to the handler as Message.obj. Clearing callbackHandler at the end, or in
 * the cancel and exception notifiers, frees the client for the next request, and a caller arriving
 * in between gets the occupied result. serviceCallback is registered before each remote call so
 * the service can start activities through this client's context.
 */
package com.heytap.service.accountsdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.nearme.aidl.IAskToken;
import com.nearme.aidl.IAskTokenByAppCode;
import com.nearme.aidl.ICallBack;
import com.nearme.aidl.UserEntity;
import com.platform.usercenter.basic.provider.UCCommonXor8Provider;

class AccountTokenClient
{
	private Context mContext = null;

	/**
	 * Static, so shared by every instance; a worker treats null as not yet connected and waits.
	 */
	private static IAskToken tokenService;

	private TokenThread tokenThread;

	/**
	 * Monitor that the workers wait on and the connection callbacks notify; its boxed value is
	 * never read.
	 */
	private Integer lock = 99999;

	/**
	 * Static slot for the one caller being served: non-null means a request is in flight, and
	 * every request method refuses new callers until it is cleared.
	 */
	private static Handler callbackHandler;

	private static IAskTokenByAppCode appCodeService;

	private AppCodeThread appCodeThread;

	protected AccountTokenClient(Context context)
	{
		super();
		this.mContext = context;
		// callbackHandler is static, so building a client cancels a request still pending from any
		// other instance.
		reset();
	}

	/**
	 * 重置客户端状态
	 */
	public void reset()
	{
		notifyCanceled();
		callbackHandler = null;
	}

	protected class TokenThread extends Thread
	{
		private int requestType = 0;

		TokenThread(int type)
		{
			this.requestType = type;
		}

		@Override
		public void run()
		{
			// The check and the wait share the monitor that onServiceConnected takes, so a
			// connection that arrives first is seen as a non-null service and no notify is lost.
			// If the wait is interrupted the worker goes on; a still-null tokenService then makes
			// the fetch throw, which ends the request with the exception result.
			synchronized (lock)
			{
				if (tokenService == null)
				{
					try
					{
						lock.wait();
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
			// For a requestType outside 1 to 3 this empty entity stays and, being non-null, is
			// still posted; a null from a fetch means the exception result was already sent.
			UserEntity user = new UserEntity();
			switch (requestType)
			{
			case 1:
				user = fetchToken();
				break;
			case 2:
				user = fetchReSignin();
				break;
			case 3:
				user = fetchCheckPwd();
				break;
			default:
				break;
			}
			// If unregistering the callback fails here, notifyException clears the handler, so the
			// result below is not posted.
			unbindTokenService();
			if (user != null)
			{
				if (callbackHandler != null)
				{
					Message msg = new Message();
					msg.obj = user;
					if (callbackHandler != null && callbackHandler != null)
					{
						callbackHandler.sendMessage(msg);
					}
				}
			}
			// Clearing both fields ends the request: the next request binds again and its worker
			// waits for a fresh connection.
			tokenService = null;
			callbackHandler = null;
		}
	}

	private ServiceConnection tokenConnection = new ServiceConnection()
	{
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			synchronized (lock)
			{
				tokenService = IAskToken.Stub.asInterface(service);
				lock.notify();
			}
		}

		public void onServiceDisconnected(ComponentName className)
		{
		}
	};

	private ServiceConnection appCodeConnection = new ServiceConnection()
	{
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			synchronized (lock)
			{
				appCodeService = IAskTokenByAppCode.Stub.asInterface(service);
				lock.notify();
			}
		}

		public void onServiceDisconnected(ComponentName className)
		{
		}
	};

	/** 获取应用的包名 */
	private String getPackageName(Context mContext)
	{
		// Falls back to an empty string when the context returns null, the text "null", or throws.
		String callPkName = "";
		try
		{
			callPkName = mContext.getPackageName();
			if (callPkName == null || callPkName.equals("null"))
			{
				callPkName = "";
			}
		}
		catch (Exception e)
		{
		}
		return callPkName;
	}

	/**
	 * token请求已经被取消
	 */
	private void notifyCanceled()
	{
		Message msg = new Message();
		// Results are 30001004 canceled, 30001005 occupied, 30001006 exception. The canceled and
		// exception notifiers clear the handler afterwards, so nothing more is posted for that
		// request; the occupied one answers a second caller and leaves the request in flight.
		msg.obj = new UserEntity(30001004, "Already canceled!", "", "");
		if (callbackHandler != null && callbackHandler != null)
		{
			callbackHandler.sendMessage(msg);
		}
		callbackHandler = null;
	}

	/**
	 * token请求被占用
	 *
	 * Answers the new caller; the request in flight keeps its handler and gets its own result.
	 */
	private void notifyOccupied(Handler handler)
	{
		Message msg = new Message();
		msg.obj = new UserEntity(30001005, "Occupied error!", "", "");
		if (handler != null)
		{
			handler.sendMessage(msg);
		}
	}

	/**
	 * token请求出现异常
	 */
	private void notifyException()
	{
		Message msg = new Message();
		msg.obj = new UserEntity(30001006, "Exception error!", "", "");
		if (callbackHandler != null && callbackHandler != null)
		{
			callbackHandler.sendMessage(msg);
		}
		callbackHandler = null;
	}

	/**
	 * Token请求入口
	 * 
	 * @param handler
	 */
	protected void requestToken(Handler handler)
	{
		Log.e("reqToken", "currentHandler=" + callbackHandler);
		if (callbackHandler == null)
		{
			// The handler is stored before binding so that a bind failure's exception result
			// reaches this caller.
			callbackHandler = handler;
			// Without a binding no connection comes, so no worker is left waiting for one.
			if (bindTokenService())
			{
				tokenThread = new TokenThread(1);
				tokenThread.start();
			}
		}
		else
		{
			notifyOccupied(handler);
		}
	}

	/**
	 * Token重新登录
	 * 
	 * @param handler
	 */
	protected void requestReSignin(Handler handler)
	{
		if (callbackHandler == null)
		{
			callbackHandler = handler;
			// Without a binding no connection comes, so no worker is left waiting for one.
			if (bindTokenService())
			{
				tokenThread = new TokenThread(2);
				tokenThread.start();
			}
		}
		else
		{
			notifyOccupied(handler);
		}
	}

	/**
	 * CheckPwd
	 * 
	 * @param handler
	 */
	protected void requestCheckPwd(Handler handler)
	{
		if (callbackHandler == null)
		{
			callbackHandler = handler;
			// Without a binding no connection comes, so no worker is left waiting for one.
			if (bindTokenService())
			{
				tokenThread = new TokenThread(3);
				tokenThread.start();
			}
		}
		else
		{
			notifyOccupied(handler);
		}
	}

	/**
	 * bindTokenService
	 */
	private boolean bindTokenService()
	{
		// The package is set on the intent, so only the service in that package can match the
		// action.
		Intent intent = new Intent(ServiceConstants.getTokenServiceAction());
		intent.setPackage(UCCommonXor8Provider.getUCServicePackageName());
		try
		{
			// false means no such service: the request ends with the exception result.
			if (mContext.bindService(intent, tokenConnection, Context.BIND_AUTO_CREATE))
			{
				return true;
			}
			notifyException();
			return false;
		}
		catch (Exception e)
		{
			// After a throw, binding is tried once more; unbindTokenService does nothing while no
			// connection is stored, and a second failure ends with the exception result.
			try
			{
				unbindTokenService();
				if (mContext.bindService(intent, tokenConnection, Context.BIND_AUTO_CREATE))
				{
					return true;
				}
			}
			catch (Exception e1)
			{
				unbindTokenService();
			}
			// Excepiton Notify
			notifyException();
			return false;
		}
	}

	/**
	 * unbindTokenService
	 */
	public void unbindTokenService()
	{
		// Nothing to undo before onServiceConnected or after the worker has cleared tokenService.
		if (tokenService != null)
		{
			try
			{
				tokenService.unregisterCallback(serviceCallback);
				mContext.unbindService(tokenConnection);
				// Called from the worker, where tokenThread is normally that worker itself, so
				// this sets its own interrupt flag.
				tokenThread.interrupt();
				tokenThread = null;
			}
			catch (Exception e1)
			{
				// Exception Notify
				notifyException();
			}
		}
	}

	/**
	 * fetchToken
	 * 
	 * @return
	 */
	protected UserEntity fetchToken()
	{
		try
		{
			// Registering before the synchronous reqToken lets the service call serviceCallback
			// while the request runs; any failure, including a null tokenService, sends the
			// exception result and returns null so the worker posts nothing more.
			tokenService.registerCallback(serviceCallback);
			return tokenService.reqToken(getPackageName(mContext));
		}
		catch (Exception e)
		{
			// Exception Notify
			notifyException();
			return null;
		}
	}

	/**
	 * Same flow as fetchToken, with reqReSignin as the remote call.
	 */
	protected UserEntity fetchReSignin()
	{
		try
		{
			tokenService.registerCallback(serviceCallback);
			return tokenService.reqReSignin(getPackageName(mContext));
		}
		catch (Exception e)
		{
			// Exception Notify
			notifyException();
			return null;
		}
	}

	/**
	 * Same flow as fetchToken, with reqCheckPwd as the remote call.
	 */
	protected UserEntity fetchCheckPwd()
	{
		try
		{
			tokenService.registerCallback(serviceCallback);
			return tokenService.reqCheckPwd(getPackageName(mContext));
		}
		catch (Exception e)
		{
			// Exception Notify
			notifyException();
			return null;
		}
	}

	protected void requestAppCodeToken(Handler handler, String appCode)
	{
		if (callbackHandler == null)
		{
			callbackHandler = handler;
			// Without a binding no connection comes, so no worker is left waiting for one.
			if (bindAppCodeService())
			{
				appCodeThread = new AppCodeThread(1, appCode);
				appCodeThread.start();
			}
		}
		else
		{
			notifyOccupied(handler);
		}
	}

	protected void requestAppCodeReSignin(Handler handler, String appCode)
	{
		if (callbackHandler == null)
		{
			callbackHandler = handler;
			// Without a binding no connection comes, so no worker is left waiting for one.
			if (bindAppCodeService())
			{
				appCodeThread = new AppCodeThread(2, appCode);
				appCodeThread.start();
			}
		}
		else
		{
			notifyOccupied(handler);
		}
	}

	protected void requestAppCodeSwitchAccount(Handler handler, String appCode)
	{
		if (callbackHandler == null)
		{
			callbackHandler = handler;
			// Without a binding no connection comes, so no worker is left waiting for one.
			if (bindAppCodeService())
			{
				appCodeThread = new AppCodeThread(3, appCode);
				appCodeThread.start();
			}
		}
		else
		{
			notifyOccupied(handler);
		}
	}

	/**
	 * Same wait, dispatch, unbind and post steps as TokenThread, on appCodeService, with appCode
	 * passed to every fetch.
	 */
	protected class AppCodeThread extends Thread
	{
		private int requestType = 0;

		private String appCode;

		AppCodeThread(int requestType, String appCode)
		{
			this.requestType = requestType;
			this.appCode = appCode;
		}

		@Override
		public void run()
		{
			synchronized (lock)
			{
				if (appCodeService == null)
				{
					try
					{
						lock.wait();
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
			UserEntity user = new UserEntity();
			switch (requestType)
			{
			case 1:
				user = fetchAppCodeToken(appCode);
				break;
			case 2:
				user = fetchAppCodeReSignin(appCode);
				break;
			case 3:
				user = fetchAppCodeSwitchAccount(appCode);
				break;
			default:
				break;
			}

			unbindAppCodeService();
			if (user != null)
			{
				if (callbackHandler != null)
				{
					Message msg = new Message();
					msg.obj = user;
					if (callbackHandler != null && callbackHandler != null)
					{
						callbackHandler.sendMessage(msg);
					}
				}
			}
			// Only here, or in the cancel and exception notifiers, is a caller of either service
			// released.
			appCodeService = null;
			callbackHandler = null;
		}
	}

	private boolean bindAppCodeService()
	{
		Intent intent = new Intent(ServiceConstants.getAppCodeServiceAction());
		intent.setPackage(UCCommonXor8Provider.getUCServicePackageName());
		try
		{
			// false means no such service: the request ends with the exception result.
			if (mContext.bindService(intent, appCodeConnection, Context.BIND_AUTO_CREATE))
			{
				return true;
			}
			notifyException();
			return false;
		}
		catch (Exception e)
		{
			try
			{
				unbindAppCodeService();
				if (mContext.bindService(intent, appCodeConnection, Context.BIND_AUTO_CREATE))
				{
					return true;
				}
			}
			catch (Exception e1)
			{
				unbindAppCodeService();
			}
			// Excepiton Notify
			notifyException();
			return false;
		}
	}

	protected void unbindAppCodeService()
	{
		if (appCodeService != null)
		{
			try
			{
				appCodeService.unregisterCallback(serviceCallback);
				mContext.unbindService(appCodeConnection);
				appCodeThread.interrupt();
				appCodeThread = null;
			}
			catch (Exception e1)
			{
				// Exception Notify
				notifyException();
			}
		}
	}

	protected UserEntity fetchAppCodeToken(String appCode)
	{
		// Unlike the other fetches, a failed callback registration is only printed and the token
		// request still goes ahead.
		try
		{
			appCodeService.registerCallback(serviceCallback);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			return appCodeService.reqToken(getPackageName(mContext), appCode);
		}
		catch (Exception e)
		{
			// Exception Notify
			notifyException();
			return null;
		}
	}

	protected UserEntity fetchAppCodeReSignin(String appCode)
	{
		try
		{
			appCodeService.registerCallback(serviceCallback);
			return appCodeService.reqReSignin(getPackageName(mContext), appCode);
		}
		catch (Exception e)
		{
			// Exception Notify
			notifyException();
			return null;
		}
	}

	protected UserEntity fetchAppCodeSwitchAccount(String appCode)
	{
		try
		{
			appCodeService.registerCallback(serviceCallback);
			return appCodeService.reqSwitchAccount(getPackageName(mContext), appCode);
		}
		catch (Exception e)
		{
			// Exception Notify
			notifyException();
			return null;
		}
	}

	private ICallBack.Stub serviceCallback = new ICallBack.Stub()
	{
		@Override
		public void myStartActivity(final String packageName, final String action) throws RemoteException
		{
			final Intent intent = new Intent(action);
			intent.setPackage(packageName);
			// setFlags replaces any earlier flags; a context that is not an Activity also needs
			// FLAG_ACTIVITY_NEW_TASK, which Android requires to start an activity outside an
			// existing task.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			if (!(mContext instanceof Activity))
			{
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			mContext.startActivity(intent);
		}
	};
}
