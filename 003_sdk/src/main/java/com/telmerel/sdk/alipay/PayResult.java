/*
 * Splits the raw Alipay result on semicolons and keeps the text inside the braces of the
 * resultStatus and result parts. Any other part, such as memo, is dropped, and an empty input
 * leaves both fields null.
 */
package com.telmerel.sdk.alipay;

import android.text.TextUtils;

/**
 * 支付宝同步返回的结果：resultStatus={..};memo={..};result={..}，取其状态和结果
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		for (String part : rawResult.split(";")) {
			// resultStatus must be tested first because it also starts with "result"; tested
			// second, it would be stored as the result.
			if (part.startsWith("resultStatus")) {
				resultStatus = getValue(part, "resultStatus");
			} else if (part.startsWith("result")) {
				result = getValue(part, "result");
			}
		}
	}

	private String getValue(String content, String key) {
		String prefix = key + "={";
		// Example: for "result={abc}" the prefix "result={" is 8 characters at index 0, so the
		// substring runs from 8 to the last "}" and yields "abc".
		return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
