/* Stand-in for the Amazon Appstore SDK's Receipt (see ../PurchasingService.java): one purchase of a SKU. */
package com.amazon.device.iap.model;

import java.util.Date;

public class Receipt {
    private final String receiptId;
    private final String sku;
    private final ProductType productType;
    private final Date cancelDate;

    public Receipt(String receiptId, String sku, ProductType productType, Date cancelDate) {
        this.receiptId = receiptId;
        this.sku = sku;
        this.productType = productType;
        this.cancelDate = cancelDate;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public String getSku() {
        return sku;
    }

    public ProductType getProductType() {
        return productType;
    }

    /** A receipt with a cancel date is cancelled (a subscription ended, a purchase refunded). */
    public boolean isCanceled() {
        return cancelDate != null;
    }
}
