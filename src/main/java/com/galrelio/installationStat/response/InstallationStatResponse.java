package com.galrelio.installationStat.response;

/**
 * The server's answer to an installation report.
 */
public class InstallationStatResponse {
	private boolean success;

	public boolean isSuccess() {
		return success;
	}
}
