package com.dorrobex.taskty.tools;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RetrofitManager {

    /**
     * Retrofit callback split into success and failure. An HTTP error status is a server failure,
     * and an I/O error a network failure.
     */
    public abstract static class APICallBack<T> implements Callback<T> {

        public abstract void onSuccess(T response);

        public abstract void onFailed(boolean isNetWorkError);

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            if (response.isSuccessful()) {
                onSuccess(response.body());
            } else {
                onFailed(false);
            }
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            onFailed(t instanceof IOException);
        }
    }
}
