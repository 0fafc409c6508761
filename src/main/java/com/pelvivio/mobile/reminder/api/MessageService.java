package com.pelvivio.mobile.reminder.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The reminder service, at Config's environment end point.
 */
public interface MessageService {
    @POST("/adminAlert/getAdminAlertConfigs")
    Call<MessageResponse> getAdminAlertConfigs(@Body MessageRequest request);
}
