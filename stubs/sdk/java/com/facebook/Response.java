// Stand-in for the Facebook SDK's Response: the answer to a request, holding its error or null
// when the request succeeded.
package com.facebook;

public class Response {
	private final FacebookRequestError m_Error;

	Response(FacebookRequestError error) {
		m_Error = error;
	}

	public FacebookRequestError getError() {
		return m_Error;
	}
}
