/*
 * Runs several actions one after another inside one task and gathers their results, in action
 * order, into a BatchResult. The same params are passed to every action, and an exception from any
 * action stops the batch.
 */
package com.alteria.restapi.core;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

/**
 * 批处理请求，将多个请求在一次任务内依次完成。
 *
 */
public class BatchTask extends Task<BatchResult> {

	private Action<?>[] mActions;
	
	/**
	 * 构造函数
	 * @param context
	 * @param actions
	 */
	public BatchTask(Context context, Action<?>... actions) {
		super(context);
		this.mActions = actions;
	}
	
	/**
	 * 构造函数
	 * @param context
	 * @param code
	 * @param actions
	 */
	public BatchTask(Context context, int code, Action<?>... actions) {
		super(context, code);
		this.mActions = actions;
	}
	
	/**
	 * 返回内部包含的Action列表
	 * @return
	 */
	public Action<?>[] getActions(){
		return this.mActions;
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	protected BatchResult doExecute(ServiceParam... params)
			throws ClientProtocolException, IllegalStateException, IOException,
			ServiceException {
		List list = new ArrayList();
		for(Action<?> a : mActions){
			// Cancellation is checked before each action, so a cancelled batch returns the results
			// finished so far, and the list can be shorter than mActions.
			if(isCancelled())break;
			list.add(a.execute(mContext, params));
		}
		return new BatchResult(list);
	}

}
