/*
 * Dispatches compression results arriving as Messages on this handler's thread: FAILED calls
 * onFailed, SUCCESS passes msg.obj to onSuccess, and any other what code is ignored.
 */
package cn.sollarix.widget.pickimage.util;

import android.os.Handler;
import android.os.Message;

/**
 * 图片压缩结果的回调处理
 */
public abstract class CompressHandler extends Handler
{
	public static final int FAILED = 0;
	public static final int SUCCESS = 1;

	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		switch (msg.what)
		{
			case FAILED:
				onFailed();
				break;
			case SUCCESS:
				Object data = msg.obj;
				onSuccess(data);
				break;
			default:
				break;
		}
	}

	public abstract void onFailed();

	public abstract void onSuccess(Object result);
}
