package app.network;

import androidx.lifecycle.b1_2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import call.RequestCall;

import continuation.Continuation;

import coroutine.SuspendLambda;

import function.Function2;

import intrinsics.CoroutineSuspended;

import io.body.NetworkClient;

import request.ContentRepository;

import runtime.ResultUtils;
import runtime.Unit;

import scope.CoroutineScope;

import text.StringUtils;

/**
 * Checks credentials with one login request. Returns TRUE if a response arrives, FALSE if the
 * request throws, and null if any input is null or blank.
 */
public final class LoginCheck extends SuspendLambda implements Function2 {
    public final String baseUrl;
    public final String username;
    public final String password;
    public final HttpClientHolder client;
    public Object scope;
    public LoginCheck(String baseUrl, String username, String password, HttpClientHolder client, Continuation completion) {
        super(2, completion);
        this.baseUrl = baseUrl;
        this.username = username;
        this.password = password;
        this.client = client;
    }

    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // The Java platform always supports UTF-8, so this branch is not expected to run.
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
        // Each invocation builds a fresh instance through create, so the stored scope and fields
        // are not shared between runs.
        return ((LoginCheck) create((CoroutineScope) value, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineScope coroutineScope = (CoroutineScope) this.scope;
        CoroutineSuspended coroutineSuspended = CoroutineSuspended.COROUTINE_SUSPENDED;
        android.support.v4.media.session.b_2.V(result);
        String baseUrl = this.baseUrl;
        // Null or blank input yields null rather than FALSE, so callers can tell "not attempted"
        // from "failed".
        if (baseUrl != null && !StringUtils.isBlank(baseUrl)) {
            String username = this.username;
            if (username != null && !StringUtils.isBlank(username)) {
                String password = this.password;
                if (password != null && !StringUtils.isBlank(password)) {
                    // Trailing slashes are trimmed so "host/" does not produce "//player_api.php".
                    // The credentials are encoded so that '&' or '=' inside them cannot split the
                    // query.
                    String url = StringUtils.trimEnd(baseUrl, '/') + "/player_api.php?username=" + encodeQueryValue(username) + "&password=" + encodeQueryValue(password) + "&action=login";
                    HttpClientHolder httpClientHolder = this.client;
                    Object outcome;
                    try {
                        NetworkClient okHttpClient = httpClientHolder.okHttpClient;
                        b1_2 builder = new b1_2();
                        builder.D0(url);
                        ContentRepository request = builder.x();
                        // The response is closed at once and its status code is not read, so any
                        // reply counts as success.
                        new RequestCall(okHttpClient, request).execute().close();
                        outcome = Boolean.TRUE;
                    } catch (Throwable throwable) {
                        // Any Throwable, including runtime errors, is turned into a failure result
                        // instead of propagating.
                        outcome = android.support.v4.media.session.b_2.l(throwable);
                    }
                    return ResultUtils.exceptionOrNull(outcome) != null ? Boolean.FALSE : outcome;
                }
            }
        }
        return null;
    }
}
