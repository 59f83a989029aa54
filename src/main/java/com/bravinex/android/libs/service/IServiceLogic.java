/*
 * Callbacks a request carries, one run for a successful reply and one for a failed reply.
 */
package com.bravinex.android.libs.service;

import com.bravinex.commondata.AbstractCommonData;

/**
 * 请求回调：后台返回成功/失败时在主线程执行
 */
public interface IServiceLogic {
	AbstractCommonData doSuccess(AbstractCommonData acd);

	AbstractCommonData doError(AbstractCommonData acd);
}
