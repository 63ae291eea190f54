/*
 * Stand-in for the InMobi ad SDK, which no registry serves: holds only the error codes that a failed
 * ad request reports.
 */
package com.inmobi.androidsdk;

public class IMAdRequest {

	/** No request is ever made, so no code is ever reported. */
	public enum ErrorCode {
	}
}
