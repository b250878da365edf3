/*
 * Server request that redeems reward credits without authentication and reports the outcome to an
 * optional RedeemListener. On success it reads the bucket and amount from the request's own JSON
 * params rather than the response, and lowers the stored credits for that bucket. On error it
 * passes the server message and status code on.
 */
package app.core;

import android.content.Context;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class RedeemRewardsRequest extends ServerRequest {
    @Nullable public RewardsService.RedeemListener listener;

    @Override
    public boolean requiresAuth() { return false; }

    public RedeemRewardsRequest(String path, JSONObject json, Context context) {
        super(path, json, context);
    }

    @Override
    public void onError(int statusCode, String errorMessage) {
        if (listener != null) {
            listener.onRedeemed(false, new RequestError(StringUtils.concat("Trouble redeeming rewards. ", errorMessage), statusCode));
        }
    }

    @Override
    public void clearListener() {
        // Once the listener is cleared, neither callback reports anything, but credits are still
        // adjusted on success.
        this.listener = null;
    }

    @Override
    public void onSuccess(ServerResponse response, RewardsService request) {
        boolean success = false;
        final JSONObject json = params;
        // Both keys must be present; otherwise nothing is deducted and the listener receives a
        // failure.
        if (json != null && json.has(JsonKey.Bucket.getKey()) && json.has(JsonKey.Amount.getKey())) {
            try {
                final int amount = json.getInt(JsonKey.Amount.getKey());
                final String bucket = json.getString(JsonKey.Bucket.getKey());
                // Only a positive amount counts as success, but the stored credits are updated
                // either way; for example, 10 credits with an amount of 3 leaves 7.
                success = amount > 0;
                final int currentValue = store.getCredits(bucket);
                store.setCredits(bucket, currentValue - amount);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (this.listener != null) {
            RequestError error = null;
            if (!success) {
                error = new RequestError("Trouble redeeming rewards.", -107);
            }
            listener.onRedeemed(success, error);
        }
    }
}
