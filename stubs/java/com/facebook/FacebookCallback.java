// Stand-in for the Facebook SDK's FacebookCallback: the outcome of a Facebook action.
package com.facebook;

public interface FacebookCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
