// Stand-in for the Facebook SDK's Request: only its Callback interface, through which
// Settings.publishInstallAsync answers.
package com.facebook;

public class Request {
	public interface Callback {
		void onCompleted(Response response);
	}
}
