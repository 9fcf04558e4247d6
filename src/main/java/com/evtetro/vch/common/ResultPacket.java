package com.evtetro.vch.common;

/**
 * The outcome of a request: an error flag (false unless set), a result code and a description.
 */
public class ResultPacket {

	private boolean isError = false;
	private String resultCode;
	private String description;

	public boolean getIsError() {
		return isError;
	}

	public void setIsError(boolean isError) {
		this.isError = isError;
	}

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
