/*
 * Holds the outcome of an integration sign-in: a result type, plus an optional platform name and
 * two token strings. The one-argument constructor leaves all three strings null.
 */
package com.galnenia.auth;

public class IntegrationAuthResult {
	private IntegrationAuthResultType resultType;
	private String platform;
	private String masterToken;
	private String mobileGalneniaToken;

	public IntegrationAuthResult(IntegrationAuthResultType resultType) {
		this.resultType = resultType;
	}
	
	public IntegrationAuthResult(IntegrationAuthResultType resultType, String masterToken,
			String platform, String mobileGalneniaToken) {
		this.resultType = resultType;
		this.platform = platform;
		this.masterToken = masterToken;
		this.mobileGalneniaToken = mobileGalneniaToken;
	}
	
	public String getMasterToken() {
		return masterToken;
	}

	public String getPlatform() {
		return platform;
	}
	
	/**
	 * Returns the token passed as the constructor's last argument, not the master token.
	 */
	public String getPlatformToken() {
		return mobileGalneniaToken;
	}

	public IntegrationAuthResultType getResultType() {
		return resultType;
	}
}
