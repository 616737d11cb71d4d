/*
 * Coroutine body that checks a login once. create copies the captured base URL, credentials and
 * client holder into a new instance and keeps the scope value. invoke runs create and then
 * invokeSuspend. invokeSuspend checks the inputs, builds the player_api login URL, runs one
 * blocking OkHttp call and reads the JSON reply with Gson.
 */
package app.network;

import kotlin.ResultKt;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.Request;
import okhttp3.Response;

import com.google.gson.Gson;

import com.renvalor.debridxtreamiptv.data.model.XtreamLoginResponse;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import okhttp3.OkHttpClient;

import kotlin.Result;


import kotlin.Unit;

import kotlinx.coroutines.CoroutineScope;

import kotlin.text.StringsKt;

/**
 * Checks credentials with one login request. Returns TRUE if the server accepts them (user_info
 * auth 1), FALSE if it refuses them or the request throws, and null if any input is null or blank.
 */
public final class LoginCheck extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String baseUrl;
    public final String username;
    public final String password;
    public final HttpClientHolder client;
    /**
     * Set only by create; invokeSuspend reads it into a local but does not use it further.
     */
    public Object scope;
    public LoginCheck(String baseUrl, String username, String password, HttpClientHolder client, Continuation completion) {
        super(2, completion);
        this.baseUrl = baseUrl;
        this.username = username;
        this.password = password;
        this.client = client;
    }

    /**
     * Form-encodes a query value as UTF-8, so "a b&c" becomes "a+b%26c" and cannot split the query
     * string. Java requires UTF-8 support, so the checked exception is wrapped unchecked rather
     * than declared.
     */
    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        LoginCheck loginCheck = new LoginCheck(this.baseUrl, this.username, this.password, this.client, completion);
        loginCheck.scope = value;
        return loginCheck;
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        // The argument Unit only starts the body; it is not used as data.
        return ((LoginCheck) create((CoroutineScope) value, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineScope coroutineScope = (CoroutineScope) this.scope;
        CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // If the coroutine was resumed with a failed Result, this rethrows it before any work is
        // done.
        ResultKt.throwOnFailure(result);
        String baseUrl = this.baseUrl;
        if (baseUrl != null && !StringsKt.isBlank(baseUrl)) {
            String username = this.username;
            if (username != null && !StringsKt.isBlank(username)) {
                String password = this.password;
                if (password != null && !StringsKt.isBlank(password)) {
                    String url = StringsKt.trimEnd(baseUrl, '/') + "/player_api.php?username=" + encodeQueryValue(username) + "&password=" + encodeQueryValue(password) + "&action=login";
                    HttpClientHolder httpClientHolder = this.client;
                    Object outcome;
                    try {
                        OkHttpClient okHttpClient = httpClientHolder.okHttpClient;
                        Request.Builder builder = new Request.Builder();
                        builder.url(url);
                        Request request = builder.build();
                        // As at sign-in, only a successful reply whose user_info has auth 1 counts;
                        // an error status or a refusal (auth 0) is FALSE.
                        try (Response response = okHttpClient.newCall(request).execute()) {
                            // The body is parsed only for a 2xx status. try-with-resources closes
                            // the response on both paths, including when parsing throws.
                            XtreamLoginResponse login = response.isSuccessful() ? new Gson().fromJson(response.body().charStream(), XtreamLoginResponse.class) : null;
                            outcome = Boolean.valueOf(login != null && login.getUser_info() != null && Integer.valueOf(1).equals(login.getUser_info().getAuth()));
                        }
                    } catch (Throwable throwable) {
                        // Any throwable here, such as an I/O error, bad JSON or a null body,
                        // becomes a failure value rather than escaping the coroutine.
                        outcome = ResultKt.createFailure(throwable);
                    }
                    // Turns a caught failure into FALSE, so a network error looks the same to
                    // callers as a refused login.
                    return outcome instanceof Result.Failure ? Boolean.FALSE : outcome;
                }
            }
        }
        return null;
    }
}
