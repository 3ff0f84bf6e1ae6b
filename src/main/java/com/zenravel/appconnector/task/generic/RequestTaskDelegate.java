/*
 * Callback pair reporting a request's result or error, each with its url.
 */
package com.zenravel.appconnector.task.generic;

public interface RequestTaskDelegate {
	public void receiveResult(String url, Object result);
	public void receiveError(String url, RequestTask.RequestTaskErrorType error, int statusCode);
}
