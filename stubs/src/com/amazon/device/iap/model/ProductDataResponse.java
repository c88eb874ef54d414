/* Stand-in for the Amazon Appstore SDK's ProductDataResponse (see ../PurchasingService.java). */
package com.amazon.device.iap.model;

import java.util.Map;

public class ProductDataResponse {
    public enum RequestStatus { SUCCESSFUL }

    private final RequestStatus requestStatus;
    private final Map<String, Product> productData;

    public ProductDataResponse(RequestStatus requestStatus, Map<String, Product> productData) {
        this.requestStatus = requestStatus;
        this.productData = productData;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    /** The products found, by SKU. */
    public Map<String, Product> getProductData() {
        return productData;
    }
}
