/* Stand-in for the Amazon Appstore SDK's FulfillmentResult (see ../PurchasingService.java). */
package com.amazon.device.iap.model;

public enum FulfillmentResult { FULFILLED }
