/*
 * Splits the raw pay result on ';' and keeps the three known values; anything else is ignored and
 * a null input leaves all three null.
 */
package com.ixvatra.xiaoyouauthpaysdk.utils;

/**
 * Parses the string PayTask.pay returns: resultStatus={..};result={..};memo={..}
 */
public class AliPayResult {
	private String resultStatus;
	private String result;
	private String memo;

	public AliPayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String item : rawResult.split(";")) {
			if (item.startsWith("resultStatus")) {
				resultStatus = getValue(item, "resultStatus");
			} else if (item.startsWith("result")) {
				result = getValue(item, "result");
			} else if (item.startsWith("memo")) {
				memo = getValue(item, "memo");
			}
		}
	}

	private String getValue(String content, String key) {
		String prefix = key + "={";
		// The value is taken from after "key={" up to the last '}'. For example, for "memo={ok}"
		// the prefix length is 6, the last '}' is at 8, and the result is "ok". An item without
		// '}' makes substring throw.
		return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	public String getMemo() {
		return memo;
	}
}
