// Stand-in for the Facebook SDK's FacebookRequestError: the error of a failed request.
package com.facebook;

public class FacebookRequestError {
	private final String m_ErrorMessage;

	public FacebookRequestError(String errorMessage) {
		m_ErrorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return m_ErrorMessage;
	}
}
