// Stands in for OkGo's StringCallback: the reply's body as text, delivered on the main thread.
package com.lzy.okgo.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * OkGo's onBefore and onAfter hooks are absent, so nothing runs before or after a request.
 */
public abstract class StringCallback {
    public abstract void onSuccess(String s, Call call, Response response);

    public void onError(Call call, Response response, Exception e) {
    }
}
