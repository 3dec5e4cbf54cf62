// Stand-in for the PayUmoney payment SDK (com.payumoney), which cannot be had here.
// An error outcome, read by the caller from the result intent's "result" extra. The stand-in payment
// screen does not send one; test code may. It makes no outside call.
package com.payumoney.sdkui.ui.utils;

import android.os.Parcel;
import android.os.Parcelable;

import com.payumoney.core.entity.TransactionResponse;

public class ResultModel implements Parcelable {

    private final PaymentError error;

    public ResultModel(PaymentError error) {
        this.error = error;
    }

    public PaymentError getError() {
        return error;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(error != null ? 1 : 0);
        if (error != null) {
            dest.writeString(error.message);
            dest.writeParcelable(error.transactionResponse, flags);
        }
    }

    public static final Creator<ResultModel> CREATOR = new Creator<ResultModel>() {
        @Override
        public ResultModel createFromParcel(Parcel in) {
            PaymentError error = null;
            if (in.readInt() == 1) {
                error = new PaymentError(in.readString(),
                        in.<TransactionResponse>readParcelable(TransactionResponse.class.getClassLoader()));
            }
            return new ResultModel(error);
        }

        @Override
        public ResultModel[] newArray(int size) {
            return new ResultModel[size];
        }
    };

    public static class PaymentError {

        private final String message;
        private final TransactionResponse transactionResponse;

        public PaymentError(String message, TransactionResponse transactionResponse) {
            this.message = message;
            this.transactionResponse = transactionResponse;
        }

        public String getMessage() {
            return message;
        }

        public TransactionResponse getTransactionResponse() {
            return transactionResponse;
        }
    }
}
