/* Stand-in for the Amazon Appstore SDK's PurchaseResponse (see ../PurchasingService.java). */
package com.amazon.device.iap.model;

public class PurchaseResponse {
    public enum RequestStatus { SUCCESSFUL, FAILED }

    private final RequestStatus requestStatus;
    private final Receipt receipt;

    public PurchaseResponse(RequestStatus requestStatus, Receipt receipt) {
        this.requestStatus = requestStatus;
        this.receipt = receipt;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    /** The receipt of a SUCCESSFUL purchase, else null. */
    public Receipt getReceipt() {
        return receipt;
    }
}
